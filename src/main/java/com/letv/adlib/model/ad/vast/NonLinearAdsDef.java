/*
 * Non-linear items, plus the tracking list InLine reads when Linear is absent.
 */
package com.letv.adlib.model.ad.vast;

import java.util.ArrayList;

public class NonLinearAdsDef {
    public ArrayList<NonLinearAd> items;
    public ArrayList<Tracking> TrackingEvents;
}
