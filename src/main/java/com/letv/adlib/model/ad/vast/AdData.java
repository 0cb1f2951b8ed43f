/*
 * Holds one ad from a VAST response: identifiers, its cue point, a back-reference to the owning
 * VASTInfo, and its Wrapper or InLine body. sequence starts at 0 and subTypeSequence at 1.
 */
package com.letv.adlib.model.ad.vast;

public class AdData {
    public int sequence = 0;
    public int subTypeSequence = 1; //该AdData属于子类型的第几个

    public String id;
    public String order_id;
    public String order_item_id;
    public String impression_id;
    public String cuepoint_type;
    public String lc;
    public String sub;
    public String cuePointName;

    public CuePointData cuePointData; //所属广告点数据

    public VASTInfo vastInfo; //用于保存业务数据

    //对应了ad的WrapperAd
    public WrapperAd Wrapper;

    //对应了ad的InlineAd
    public InLine InLine;
}
