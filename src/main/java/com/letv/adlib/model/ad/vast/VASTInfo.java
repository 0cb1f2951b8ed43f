/*
 * Root of a parsed VAST response: cue points, ads, policy data and request metadata.
 */
package com.letv.adlib.model.ad.vast;

import java.util.ArrayList;

public class VASTInfo {
    public String version;
    public String jsonStr;
    public String xmlStr;

    public ArrayList<CuePointData> cuePointDatas;
    public ArrayList<AdData> adDatas;
    public PolicyData policy; //策略数据

    /**
     * Read from the device clock when the object is constructed, so it records when this instance
     * was created.
     */
    public long acTime = System.currentTimeMillis( );//广告请求发起时间(非服务器时间点,用于局部计算)
    public long clientTime;//广告结束时间(非服务器时间点,用于局部计算)
    public int downTime = 0; //网络访问总时间，ms

    public String stime;//服务器时间文本格式

    public String arkId; //正片ark集id
    public String ip;
    public String area_id;
    public String code;
}
