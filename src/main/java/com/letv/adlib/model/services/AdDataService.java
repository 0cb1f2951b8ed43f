/*
 * Concrete BaseAdService for CommonAdItem whose convertAdData hands the raw API response string
 * and the request parameters to the converter's JSON entry point and returns its list; converter
 * exceptions propagate to the caller.
 */
package com.letv.adlib.model.services;

import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.ad.converters.CommonAdDataConverter;
import com.letv.adlib.model.request.AdReqParam;

import java.util.ArrayList;

/**
 * 通过API请求获取到的广告数据Service
 */
public class AdDataService extends BaseAdService<CommonAdItem> {
    /**
     * 从数据中组装返回的对象
     *
     * @param strResult Api请求返回的String，字符串
     * @param adParams  广告请求参数
     * @return 返回抽象的泛型集合
     */
    @Override
    ArrayList<CommonAdItem> convertAdData(String strResult, AdReqParam adParams) throws Exception {
        return CommonAdDataConverter.convertWithJsonStrAndReqParam(strResult, adParams);
    }
}
