/*
 * Groups fixed code tables used to describe the ad environment: app kinds, TV models, mobile
 * device kinds and video decoding levels, each enum constant carrying one code that value()
 * returns. A separate string map holds key-value ad configuration, read back through getAdConfig.
 */
package com.letv.adlib.sdk.types;

import java.util.Map;

public class AdConfig {
    /**
     * String codes run from "0" to "14" in declaration order, so adding a constant means choosing
     * the next unused code by hand.
     */
    public static enum LetvAppsType {
        LETV_VIDEO("0"), // 乐视视频
        DAKA("1"), // 搭咔星球
        TV("2"), // 乐视TV
        LETV_SPORT("3"), // 乐视体育
        BAIDU_SDK("4"), // 带有默认UA的发布SDK
        BAIDU_BROSWER_SDK("5"), // 带有百度UA的发布SDK
        QIHU_SDK("6"), // 带有360UA的发布SDK
        Live("7"), // 私有直播广告
        Loop("8"), // 轮播直播广告
        EASOU("9"), // 宜搜UA
        QIHU_ASS("10"), // 360助手UA
        TV100("11"), //TV非接入AppStore的UA
        LETV_TVPlus("12"), // 超级体验
        LETV_PE("13"), // 流体育
        LETV_LeCloud("14"); // 云播手机

        private String _value;

        private LetvAppsType(String value) {
            this._value = value;
        }

        public String value() {
            return _value;
        }
    }

    /**
     * Codes run from "0" to "17" in declaration order.
     */
    public static enum LetvTvType {
        TV_PARTY3("0"), // 三方
        TV_LETV("1"), // 乐视TV
        TV_C1("2"), // 乐视1
        TV_C1S("3"), // 乐视1S
        TV_C1A("4"), // 乐视1A
        TV_C1B("5"), // 乐视1B
        TV_C2("6"), // 乐视2,
        TV_T1S("7"), // 乐视盒子
        TV_NEWC1S("8"), // 新乐视1S
        TV_S40("9"), //S40
        TV_GS39("10"), //G39
        TV_S50("11"), //S50
        TV_S40AIR("12"), //X40
        TV_S50AIR("13"), //X50 Pro
        TV_X50AIR("14"), //x50
        TV_X55AIR("15"), // x55
        TV_X60("16"), // X60
        TV_MAX70("17"); //MAX70

        private String _value;

        private LetvTvType(String value) {
            this._value = value;
        }

        public String value() {
            return _value;
        }
    }

    /**
     * Android kinds use codes "0" to "4" while the two iOS kinds start a separate range at "100",
     * so the codes are not contiguous.
     */
    public static enum LetvMobileType {
        ANDROID_PARTY3("0"), // 三方机
        ANDROID_LETV("1"), // 乐视手机
        ANDROID_LETV_M1("2"), // 乐视手机1
        ANDROID_LETV_M2("3"), // 乐视手机2
        ANDROID_LETV_MX("4"), // 乐视手机mx
        IOS_IPHONE("100"), // 苹果手机
        IOS_IPAD("101"); // 苹果平板

        private String _value;

        private LetvMobileType(String value) {
            this._value = value;
        }

        public String value() {
            return _value;
        }
    }

    /**
     * Int codes 0 to 3 follow declaration order, so value() currently matches ordinal();
     * reordering constants would break that match.
     */
    public static enum CPUSupportVType {
        SUPPORT_MP4_LEVEL(0),
        SUPPORT_TS350K_LEVEL(1),
        SUPPORT_TS800K_LEVEL(2),
        SUPPORT_TS1000K_LEVEL(3);

        private int _value;

        private CPUSupportVType(int value) {
            this._value = value;
        }

        public int value() {
            return _value;
        }
    }

    /**
     * Public and may stay null; getAdConfig treats a null map as empty configuration.
     */
    public Map<String, String> adconfigmap;

    /**
     * Returns "" only when the whole map is null; a missing key in a non-null map gives null from
     * Map.get, so callers must handle both results.
     */
    public String getAdConfig(String key) {
        if (adconfigmap != null) {
            return adconfigmap.get(key);
        }
        return "";
    }

}
