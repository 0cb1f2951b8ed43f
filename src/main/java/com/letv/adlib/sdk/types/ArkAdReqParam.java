/*
 * Holds the inputs of one ad request: request and zone type, video and user identifiers, control
 * flags, plus an Android Context and a player delegate. fillParams flattens these fields into the
 * string map dynamicParams, and getAdReqParam reads from that map, so fields must be set and
 * fillParams called before lookups reflect them. Player position and log calls go to the optional
 * delegate, with a default or no action when it is absent.
 */
package com.letv.adlib.sdk.types;

import android.content.Context;
import android.text.TextUtils;

import com.letv.adlib.model.utils.AdReqUrlUtil;
import com.letv.adlib.sdk.utils.IPlayerStatusDelegate;

import java.util.HashMap;
import java.util.Map;

public class ArkAdReqParam {

    /**
     * Codes 0 to 3 follow declaration order; fillParams writes the code, not the name, under
     * "adReqType".
     */
    public static enum AdReqType {
        REQ_Vod(0), //点播
        REQ_Live(1), //直播
        REQ_Loop(2), //轮询直播
        REQ_Offline(3); //离线点播
        private int _value;

        private AdReqType(int value) {
            this._value = value;
        }

        public int value() {
            return _value;
        }
    }

    /**
     * Uses the same codes as AdReqType but fillParams never writes it.
     */
    public static enum AdPlayType {
        PLAY_Vod(0), //点播
        PLAY_Live(1), //直播
        PLAY_Loop(2), //轮询直播
        PLAY_Offline(3); //离线点播
        private int _value;

        private AdPlayType(int value) {
            this._value = value;
        }

        public int value() {
            return _value;
        }
    }

    /**
     * Codes 0 to 15 follow declaration order; fillParams writes the code under "adZoneType", so
     * PREROLL becomes "5".
     */
    public static enum LetvAdZoneType {
        SPLASH_SCREEN(0),
        FOCUS(1),
        BANNER(2),
        ALERT(3),
        KEYWORD(4),
        PREROLL(5),
        PAUSE(6), // 暂停呼吸
        OVERLAY(7), // 全屏翻转
        FLOATBALL(8), // 悬浮球
        TYPEBRAND(9), // 图标上移
        TYPETITLE(10), // 标题上移
        TEXTLINK(11), // 文字链
        HALF_PIC(12), // 半张图片
        FEATURE(13), //播放页视频推贴流
        MIDROLL(14),
        ECOLOGY(15); // 实时图片

        private int _value;

        private LetvAdZoneType(int value) {
            this._value = value;
        }

        public int value() {
            return _value;
        }
    }

    /* 广告请求类型 */
    public AdReqType adReqType          = AdReqType.REQ_Vod;
    /**
     * Not copied by fillParams, unlike isHomePage, so it never appears in dynamicParams.
     */
    public boolean isUseToPlay          = true; //是否用于播放前
    public boolean isHomePage           = false; //是否用于首页

    /* 广告投放位 */
    public LetvAdZoneType adZoneType    = LetvAdZoneType.PREROLL;

    /* 广告投放参数 */
    public String arkId                 = null; //推广位ID
    public String vid                   = null; //视频ID
    public String cid                   = null; //视频所属的分类ID
    public String pid                   = null; //视频所属的专辑索引
    public String mmsid                 = null; //媒资ID
    public String uid                   = null; //用户ID
    public String uuid                  = null; //唯一ID（设备ID）
    public String streamId              = null; //码流ID，非空时优先于streamUrl
    public String streamUrl             = null; //播放的码流地址
    public String vlen                  = null; //视频时长
    public String py                    = null; //设备类型
    public String ty                    = null; //请求广告的频道类型
    public String ext					= null; //额外参数

    /* 控制广告参数 */
    public boolean isDisableAd          = false; //禁止在线广告
    public boolean isDisableOfflineAd   = false; //禁止离线广告
    public boolean isVIP                = false; //是否VIP用户
    public boolean isFromPush           = false; //是否来自PUSH
    public boolean isHotVideo           = false; //是否热门下载视频
    public boolean isTryLook            = false; //是否试看
    public boolean isVipMovie           = false; //是否VIP影院
    public boolean isDisableAVD         = false; // 视界黑名单
    public boolean isFromQrCode         = false; // 是否是扫码进入
    public boolean isOfflineAd          = false; // 是否是离线广告

    public boolean isLandscape          = false; //是否横屏
    public boolean isPanorama           = false; //是否是全景
    public boolean isDlna            	= false; //是否是DLNA投屏播放

    /**
     * Not copied into dynamicParams by fillParams.
     */
    public boolean needMultiPreRoll     = true; //是否支持多贴片投放

    /* 扩展参数，由fillParams填充 */
    public Map<String,String> dynamicParams   = null;

    /**
     * Neither field is written to dynamicParams; the delegate is used only by getVideoCurrentTime
     * and writeLog.
     */
    public Context context;
    public IPlayerStatusDelegate iPlayerStatusDelegate;

    /**
     * 将各参数写入dynamicParams
     */
    public void fillParams() {
        // The map is created once and then reused, so repeated calls overwrite the same keys and
        // keep any other entries callers added.
        if (dynamicParams == null) {
            dynamicParams = new HashMap<String, String>();
        }

        // Enums are stored by numeric code, e.g. REQ_Live gives "1".
        dynamicParams.put("adReqType", String.valueOf(adReqType.value()));
        dynamicParams.put("adZoneType", String.valueOf(adZoneType.value()));
        // Each boolean is stored as "1" for true and "0" for false.
        dynamicParams.put("isDisableAd", isDisableAd ? "1" : "0");
        dynamicParams.put("isDisableOfflineAd", isDisableOfflineAd ? "1" : "0");
        dynamicParams.put("isVIP", isVIP ? "1" : "0");
        dynamicParams.put("isFromPush", isFromPush ? "1" : "0");
        dynamicParams.put("isHotVideo", isHotVideo ? "1" : "0");
        dynamicParams.put("isTryLook", isTryLook ? "1" : "0");
        dynamicParams.put("isVipMovie", isVipMovie ? "1" : "0");
        dynamicParams.put("isDisableAVD", isDisableAVD ? "1" : "0");
        dynamicParams.put("isFromQrCode", isFromQrCode ? "1" : "0");
        dynamicParams.put("isOfflineAd", isOfflineAd ? "1" : "0");
        dynamicParams.put("isLandscape", isLandscape ? "1" : "0");
        dynamicParams.put("isPanorama", isPanorama ? "1" : "0");
        dynamicParams.put("isDlna", isDlna ? "1" : "0");
        dynamicParams.put("isHomePage", isHomePage ? "1" : "0");

        // String fields are stored as they are, so an unset field becomes a key mapped to null,
        // which HashMap allows.
        dynamicParams.put("arkId", arkId);
        dynamicParams.put("vid", vid);
        dynamicParams.put("cid", cid);
        dynamicParams.put("pid", pid);
        dynamicParams.put("mmsid", mmsid);
        dynamicParams.put("uid", uid);
        dynamicParams.put("uuid", uuid);
        dynamicParams.put("py", py);
        dynamicParams.put("ty", ty);
        dynamicParams.put("vlen", vlen);
        dynamicParams.put("ext", ext);

        // TextUtils.isEmpty treats null and "" alike; only then is sid taken from the "stream_id"
        // query parameter of streamUrl.
        if (!TextUtils.isEmpty(streamId)) {
            dynamicParams.put("sid", streamId);

        } else {
            dynamicParams.put("sid", AdReqUrlUtil.getQuery(streamUrl, "stream_id"));
        }
    }

    /**
     * Returns "" before fillParams has created the map and also for keys that are absent or mapped
     * to null, such as an unset vid.
     */
    public String getAdReqParam(String key) {
        if (dynamicParams != null) {
            return dynamicParams.get(key) == null ? "" : dynamicParams.get(key);
        }
        return "";
    }

    /**
     * Falls back to 0 when no delegate is set.
     */
    public int getVideoCurrentTime(){
        if(iPlayerStatusDelegate != null){
            return iPlayerStatusDelegate.getVideoCurrentTime();
        }
        return 0;

    }

    /**
     * The vid parameter shadows the field, so the passed value is forwarded, not this.vid; the
     * call does nothing without a delegate.
     */
    public void writeLog(String adEvent,String vid,String log){
        if(iPlayerStatusDelegate != null){
            iPlayerStatusDelegate.WriteLog(adEvent,vid,log);
        }
    }
}
