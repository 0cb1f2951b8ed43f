/*
 * Turns an ad JSON response into poster items. The string form parses it with VASTDataJSONParser
 * using the request's ark, then hands the result to the VASTInfo form, which builds one
 * PosterAdItem per AdData in list order. Each item takes its poster JSON and zone from the first
 * non-linear ad of the first creative.
 */
package com.letv.adlib.model.ad.converters;

import com.letv.adlib.model.ad.common.AdExtraInfo;
import com.letv.adlib.model.ad.tv.PosterAdItem;
import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.ad.vast.Creative;
import com.letv.adlib.model.ad.vast.NonLinearAd;
import com.letv.adlib.model.ad.vast.VASTInfo;
import com.letv.adlib.model.parsers.VASTDataJSONParser;
import com.letv.adlib.model.request.AdReqParam;

import java.util.ArrayList;

public class TVPosterConverter {

    public static ArrayList<PosterAdItem> convert(final String adJsonStr, final AdReqParam reqParam) throws Exception {
        final VASTInfo vast = VASTDataJSONParser.parseAd(adJsonStr, reqParam.ark);
        return convert(vast);
    }

    /**
     * An AdData with a null InLine, no creatives or no non-linear item throws here. The exception
     * ends the whole conversion rather than skipping that ad.
     */
    public static ArrayList<PosterAdItem> convert(final VASTInfo vast) throws Exception {
        final int adItemsCount = vast.adDatas.size();
        final ArrayList<PosterAdItem> adList = new ArrayList<PosterAdItem>(adItemsCount);
        for (int i = 0; i < adItemsCount; i++) {
            final AdData adData = vast.adDatas.get(i);
            final PosterAdItem posterItem = new PosterAdItem();

            final Creative adCreative = adData.InLine.Creatives.get(0);
            final NonLinearAd nonLinearItem = adCreative.NonLinearAds.items.get(0);
            posterItem.posterJsonStr = nonLinearItem.adParameters.content;
            posterItem.adzone_id = nonLinearItem.adzone_id;
            posterItem.id = adData.id;

            final AdExtraInfo extraInfo = AdConverterUtil.parseExtraInfo(adData, nonLinearItem, vast);
            posterItem.extraInfo = extraInfo;

            adList.add(posterItem);
        }
        return adList;
    }

}
