/*
 * A static creative's url and type, with an optional message set only by the three-argument
 * constructor.
 */
package com.letv.adlib.model.ad.vast;

public class StaticResource {
    public String url;
    public String creativeType;
    public String message; //互动广告文案

    public StaticResource(String _url, String _type) {
        url = _url;
        creativeType = _type;
    }

    public StaticResource(String _url, String _type, String _message) {
        url = _url;
        creativeType = _type;
        message = _message;
    }
}
