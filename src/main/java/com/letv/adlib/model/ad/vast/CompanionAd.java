/*
 * Describes one companion ad: its static, HTML or iframe resource, click target, tracking and
 * zone.
 */
package com.letv.adlib.model.ad.vast;

import java.util.ArrayList;

public class CompanionAd {
    public StaticResource StaticResource;
    public HTMLResource HTMLResource;
    public String IFrameResource;
    public String CompanionClickThrough;
    public String CompanionClickTracking;
    public ArrayList<Tracking> TrackingEvents;
    public String adzone_id;
}
