/*
 * Pairs a tracking URL with the ark fields to be added to it.
 */
package com.letv.adlib.model.request;

/**
 * 监测请求参数
 */
public class TrackingReqParam {
    public String trackingURL;
    public TrackingReqArkInfo arkInfo;
}
