/*
 * A policy cue point with its type, start time, duration and id.
 */
package com.letv.adlib.model.ad.vast;

import com.letv.adlib.model.ad.types.CuePointType;

/**
 * 策略cuepoint对象
 */
public class PolicyCuePoint {
    public CuePointType type; //广告点类型
    public int startTime; //广告点开始时间
    public int duration; //广告点时长
    public int id; //广告点id
}
