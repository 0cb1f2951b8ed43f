/*
 * Plain holder for the ark values that get appended to a tracking URL.
 */
package com.letv.adlib.model.request;

/**
 * 监测地址中附加的ark参数
 */
public class TrackingReqArkInfo {
    public String rt;
    public String oid;
    public String im;
    public String cuid;
    public String t;
    public String data;
    public String s;
}
