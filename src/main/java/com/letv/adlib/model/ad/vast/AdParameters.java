package com.letv.adlib.model.ad.vast;

public class AdParameters {
    public String content;
    public Boolean xmlEncoded;

    /**
     * Only content is set here; xmlEncoded stays null until assigned.
     */
    public AdParameters(String _content) {
        content = _content;
    }
}
