/*
 * Linear ad data: skip offset, duration, media files, clicks and tracking, plus two
 * remaining-duration counters and an isSAPC flag that defaults to false.
 */
package com.letv.adlib.model.ad.vast;

import java.util.ArrayList;

public class LinearAd {
    public String skipoffset;
    public String adzone_id;
    public String Duration;
    public int sequence;
    public AdParameters adParameters;
    public ArrayList<MediaFile> MediaFiles;
    public VideoClick VideoClicks;
    public ArrayList<Tracking> TrackingEvents;
    public int subAZRemainingDuration; //adList.sequence 到该广告位的广告总时长
    public int stackRemainingDuration;//一个stack内sequence到至广告位总时长
    public boolean isSAPC = false; //是否点播动态单
}
