/*
 * Enumerates error outcomes for user logging. Each constant carries a fixed code string set in its
 * constructor and read back through value().
 */
package com.letv.adlib.model.ad.types;

public enum UserLogErrorType {
    /**
     * 无错误
     */
    NO_ERROR(""),
    /**
     * ark参数错误
     */
    PARAMS_ERROR(""),
    /**
     * 视频已下线
     */
    VIDEO_OFFLINE("10"),
    /**
     * ark无广告错误
     */
    NO_AD(""),

    /**
     * ark是VIP错误
     */
    IS_VIP(""),
    /**
     * ark是VIP影片
     */
    IS_VIP_MOVIE(""),
    /**
     * ark取消从push来的视频
     */
    IS_FROM_PUSH(""),
    /**
     * ark取消从二维码扫出来的视频
     */
    IS_FROM_QR_CODE(""),
    /**
     * ark百度vip视频
     */
    IS_BAIDU_VIP(""),
    /**
     * ark取消不满足条件的视频
     */
    DISABLED(""),
    /**
     * ark没有策略
     */
    NO_POLICY(""),
    /**
     * ark竖屏不暂停
     */
    PORTRAIT_NO_PAUSE(""),
    /**
     * ark新用户24小时内不投广告
     */
    NEWUSER_24H_NO_AD(""),
    /**
     * ark取消热点视频
     */
    IS_HOT_VIDEO(""),
    /**
     * trac协议错误
     */
    TRAC_PROTOCOL_ERROR("1000"),
    /**
     * trac网络IO异常
     */
    TRAC_IO_ERROR("1001"),
    /**
     * trac格式化错误
     */
    TRAC_FORMAT_ERROR("1002"),
    /**
     * trac有返回，但是返回有问题
     */
    TRAC_RETURN_ERROR("1008"),
    /**
     * trac其他异常
     */
    TRAC_OTHER_ERROR("1009"),
    /**
     * ark拉取数据网络异常
     */
    ARK_HTTP_ERROR("450"),
    /**
     * ark拉取数据超时
     */
    ARK_TIMEOUT("451"),
    /**
     * ark数据解析错误
     */
    RESOLVE_ERROR("453"),
    /**
     * ark拉取数据其他异常
     */
    ARK_OTHER_ERROR("459"),
    /**
     * 广告元素加载错误
     */
    AD_ELEM_OTHER_ERROR("469"),
    /**
     * 有错误
     */
    HAS_ERROR("1");

    /**
     * Set only by the constructor and never reassigned in this enum, so each constant's code stays
     * fixed for the life of the program.
     */
    private String _value;

    private UserLogErrorType(final String value) {
        _value = value;
    }

    /**
     * Returns the code exactly as written in the constant's declaration; for example TRAC_IO_ERROR
     * yields 1001 and ARK_TIMEOUT yields 451. Both are strings, so comparing them needs equals,
     * not numeric or == checks.
     */
    public String value() {
        return _value;
    }
}
