/*
 * Holds the fields of one ad request, and toString turns them into the request URL: apiEndpoint
 * followed by a query string built from whichever fields are set. toString also rewrites cuid to
 * exactly 32 characters and makes apiEndpoint contain a question mark, so later calls see those
 * values. It reads simpreReqParmas.clientInfo, so both must be set beforehand.
 */
package com.letv.adlib.model.request;

import android.content.Context;
import android.text.TextUtils;

import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.types.PolicyType;
import com.letv.adlib.model.ad.types.ResourceType;
import com.letv.adlib.model.utils.AdReqUrlUtil;

/**
 * 广告请求参数
 */
public class AdReqParam {

    public PolicyType n;
    public ResourceType res;
    public SimpleAdReqParams simpreReqParmas;
    public CuePointType ct;

    public String v;
    public String apiEndpoint = "http://ark.letv.com/s?";
    public String ark;

    /**
     * 客户端标识
     */
    public String cuid;

    /**
     * 视频ID
     */
    public String vid;

    /**
     * 临时跳片尾 测试参数 自定义各种参数
     */
    public String cis;

    /**
     * 广告设备号ID
     */
    public String did;

    /**
     * 是否需要存储广告的数据到本地文件
     */
    public boolean isSaveData = false;

    /**
     * 是否需要多片头 默认为true
     */
    public boolean needMultiPreroll = true;
    public Context appContext;


    @Override
    public String toString() {

        StringBuilder encodeParams = new StringBuilder();

        // ark is the only parameter written without a leading ampersand; the stray ampersand left
        // when it is null is removed below.
        if (ark != null) {
            encodeParams.append("ark=" + ark);
        }

        // A non-empty cis replaces ct, so ct is sent only when cis is null or empty.
        if (!TextUtils.isEmpty(cis))
        {
            encodeParams.append("&cis=" + cis);
        } else {

            if (ct != null) {
                encodeParams.append("&ct=" + String.valueOf(ct.value()));
            }
        }

        if (n != null) {
            encodeParams.append("&n=" + String.valueOf(n.value()));
        }

        if (res != null) {
            encodeParams.append("&res=" + res.value());
        }

        if (v != null) {
            encodeParams.append("&v=" + v);
        }

        if (cuid != null) {

            // cuid 固定为32位，不足补0，超出截断
            String nullStr = "00000000000000000000000000000000";
            int cuidSize = cuid.length();
            // For example, a 5-character cuid gets 27 zeros appended, and anything of 32 or more
            // characters is cut to its first 32.
            if (cuidSize < 32)
            {
                cuid += nullStr.substring(0, 32 - cuidSize);
            }
            else
            {
                cuid = cuid.substring(0, 32);
            }

            encodeParams.append("&cuid=" + cuid);
        }

        if (vid != null) {
            encodeParams.append("&vid=" + vid);
        }

        if (!TextUtils.isEmpty(did)) {
            encodeParams.append("&did=" + did);
        }

        // A set stream URL adds a fixed vid, a stream id from AdReqUrlUtil and b=2 after
        // everything above.
        if (null != simpreReqParmas.clientInfo.streamURL) {

            encodeParams.append("&vid=19999999");
            encodeParams.append("&sid=" + AdReqUrlUtil.getStreamId(simpreReqParmas.clientInfo));
            encodeParams.append("&b=2");
        }

        if (apiEndpoint.indexOf("?") < 0) {
            apiEndpoint += "?";
        }

        if (encodeParams.indexOf("&") == 0) {
            encodeParams.deleteCharAt(0);
        }

        return apiEndpoint + encodeParams;
    }
}
