/*
 * Specializes BaseAdService for PosterAdItem by supplying convertAdData, which hands the ad JSON
 * string and request params to TVPosterConverter and returns its list, letting exceptions
 * propagate.
 */
package com.letv.adlib.model.services;

import com.letv.adlib.model.ad.converters.TVPosterConverter;
import com.letv.adlib.model.ad.tv.PosterAdItem;
import com.letv.adlib.model.request.AdReqParam;

import java.util.ArrayList;

public class TVPosterAdService extends BaseAdService<PosterAdItem> {
    @Override
    ArrayList<PosterAdItem> convertAdData(String adJsonStr, AdReqParam reqParam) throws Exception {
        return TVPosterConverter.convert(adJsonStr, reqParam);
    }
}
