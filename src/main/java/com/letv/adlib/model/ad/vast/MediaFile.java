/*
 * One media file option with its delivery, type, size and bitrate bounds; width and height start
 * at 0 and the boxed flags start null.
 */
package com.letv.adlib.model.ad.vast;

public class MediaFile {
    public String id;
    public String delivery;
    public String type;
    public int width = 0;
    public int height = 0;
    public int bitrate;
    public int minBitrate;
    public int maxBitrate;
    public Boolean scalable;
    public String fileURL;
    public Boolean maintainAspectRatio;
    public String apiFramework;
    public Boolean vpaid;
    public String codec;
}
