package com.norletia.looltv;

/** One address of a channel, as read from channel.xml or the favourite store. */
public final class FilmLinkInfo {
    public String url;
    public String mode;
    public String type;
    public String filmId;
    public String server;
    public String linkId;
    public String format;
}
