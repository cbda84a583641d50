/*
 * Plain data holder pairing a group title with its untyped list of entries.
 */
package com.norletia.looltv;

import java.util.List;

public final class ChannelGroup {
    public String title;
    public List entries;
}
