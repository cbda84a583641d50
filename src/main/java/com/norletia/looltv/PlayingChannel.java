package com.norletia.looltv;

/** The playing channel: its current link and its place in the channel list. */
public final class PlayingChannel {
    public String name;
    public String url;
    public int linkIndex;
    public int linkCount;
    public String type;
    public String decoder;
    public int sourceType;
    public String logoFileName;
    public int listIndex;
    public int sortIndex;
    public int favorite;
    public ChannelInfo info;
}
