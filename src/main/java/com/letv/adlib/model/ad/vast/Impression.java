/*
 * An impression url, optionally with an id; the one-argument constructor leaves id null.
 */
package com.letv.adlib.model.ad.vast;

public class Impression {
    public String url;
    public String id;

    public Impression(String _url) {
        url = _url;
    }

    public Impression(String _url, String _id) {
        url = _url;
        id = _id;
    }
}
