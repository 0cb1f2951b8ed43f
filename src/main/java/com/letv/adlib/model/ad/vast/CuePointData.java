/*
 * One ad cue point: its identity, start time, the ads it holds and their total duration.
 */
package com.letv.adlib.model.ad.vast;

import java.util.ArrayList;

/**
 * 广告点数据
 */
public class CuePointData {
    public String id;
    public String type;
    public String startTime;
    public ArrayList<AdData> adList;
    public VASTInfo vastInfo; //用于存业务数据
    public int totalDuration;
}
