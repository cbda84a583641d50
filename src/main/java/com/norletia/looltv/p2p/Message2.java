package com.norletia.looltv.p2p;

/**
 * Plain holder for one server message: title, URL, display times and font size, all kept as raw
 * strings and set through the setters. Only the URL has a getter.
 */
public final class Message2 {

    public final String getUrl() {
        return url;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public final void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public final void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    private String title;
    private String url;
    private String startTime;
    private String endTime;
    private String fontSize;

}
