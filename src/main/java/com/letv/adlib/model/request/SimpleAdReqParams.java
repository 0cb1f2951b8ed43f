package com.letv.adlib.model.request;

import com.letv.adlib.model.video.BaseClientInfo;

/**
 * 广告请求的简单参数
 */
public class SimpleAdReqParams {

    /** 客户端播放环境信息 */
    public BaseClientInfo clientInfo;

    /**
     * 是否将广告数据保存到文件
     */
    public Boolean isSaveAdData = false;

    /**
     * 是否显示Tracking Debug信息
     */
    @Deprecated
    public Boolean isShowDebugInfo = false;

    /**
     * 使用广告测试服务器进行测试。默认不启用。
     */
    @Deprecated
    public Boolean isUseAdTestingServer = false;

    /**
     * 是否需要多片头 默认为true
     */
    public Boolean needMultiPreRoll = true;

    /**
     * 是否禁用AVD
     */
    public Boolean disableAVD = false;

    /**
     * 是否离线AD, 默认false
     */
    public Boolean isOfflineAd = false;

    /**
     * AD 播放优选策略
     */
    public String azType;
}
