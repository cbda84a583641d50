package com.norletia.looltv;

import java.util.List;

public final class ChannelInfo {
    public String title;
    public String memberId;
    public String timestamp;
    public String nonce;
    public String sign;
    public List items;
}
