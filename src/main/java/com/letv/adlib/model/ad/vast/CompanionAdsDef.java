/*
 * Groups a creative's companion ads with its required value.
 */
package com.letv.adlib.model.ad.vast;

import java.util.ArrayList;

public class CompanionAdsDef {
    public String required;
    public ArrayList<CompanionAd> Companion;
}
