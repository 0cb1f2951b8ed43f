/*
 * One tracking url keyed by event name; InLine renames reachs events to start.
 */
package com.letv.adlib.model.ad.vast;

import com.letv.adlib.model.ad.types.ProcessEventTrackingType;

public class Tracking {
    public String url;
    public String event;
    public String offset; //偏移量
    public ProcessEventTrackingType eventTrackingType; //处理时需要的类型
}
