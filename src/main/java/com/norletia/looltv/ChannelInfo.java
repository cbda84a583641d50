/*
 * Plain data holder for one channel's name, type, mode, lock password, logo and untyped item list.
 */
package com.norletia.looltv;

import java.util.List;

public final class ChannelInfo {
    public String name;
    public String type;
    public String mode;
    public String lockPassword;
    public String logo;
    public List items;
}
