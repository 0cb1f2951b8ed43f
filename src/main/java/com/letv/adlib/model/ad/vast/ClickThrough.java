package com.letv.adlib.model.ad.vast;

public class ClickThrough {
    public String url;
    public String id;

    /**
     * Sets only the url; id stays null until assigned separately.
     */
    public ClickThrough(String url) {
        this.url = url;
    }
}
