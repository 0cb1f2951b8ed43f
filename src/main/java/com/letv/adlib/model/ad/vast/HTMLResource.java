/*
 * HTML creative content, with a boxed flag for XML encoding that stays null until set.
 */
package com.letv.adlib.model.ad.vast;

public class HTMLResource {
    public String content;
    public Boolean xmlEncoded;
}
