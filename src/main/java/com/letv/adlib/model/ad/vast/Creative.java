/*
 * One creative, holding its linear, non-linear and companion parts.
 */
package com.letv.adlib.model.ad.vast;

public class Creative {
    public String id;
    public String sequence;
    public LinearAd Linear;
    public NonLinearAdsDef NonLinearAds;
    public CompanionAdsDef CompanionAds;
}
