/*
 * A custom click entry pairing an id with a url.
 */
package com.letv.adlib.model.ad.vast;

public class CustomClick {
    public String id;
    public String url;
}
