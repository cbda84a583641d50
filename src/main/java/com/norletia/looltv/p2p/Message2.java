package com.norletia.looltv.p2p;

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

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final void setText(String text) {
        this.text = text;
    }

    private String title;
    private String url;
    private String key;
    private String value;
    private String text;

}
