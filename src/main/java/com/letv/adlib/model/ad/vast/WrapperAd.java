/*
 * Has no fields or methods; AdData's Wrapper field holds it, but it carries no data.
 */
package com.letv.adlib.model.ad.vast;

public class WrapperAd {
}
