/*
 * Builds the AdExtraInfo for one ad by copying its identifiers from AdData and the response's
 * area_id from VASTInfo. It keeps a reference to the AdData itself. Both overloads are identical
 * except for where adzone_id comes from: the non-linear item or the linear item. clientInfo is
 * left null for the caller to set.
 */
package com.letv.adlib.model.ad.converters;

import com.letv.adlib.model.ad.common.AdExtraInfo;
import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.ad.vast.LinearAd;
import com.letv.adlib.model.ad.vast.NonLinearAd;
import com.letv.adlib.model.ad.vast.VASTInfo;

public class AdConverterUtil {

	public static AdExtraInfo parseExtraInfo(AdData adData, NonLinearAd nonLinearItem,VASTInfo vast) {
	
		AdExtraInfo extraInfo = new AdExtraInfo();
		extraInfo.adzone_id=nonLinearItem.adzone_id;
		extraInfo.cuepoint_type=adData.cuepoint_type;
		extraInfo.id =adData.id;
 		extraInfo.order_id = adData.order_id;
		extraInfo.order_item_id = adData.order_item_id;
		extraInfo.area_id = vast.area_id;
		extraInfo.vastAdData=adData;
		return extraInfo;
	}

	/**
	 * Same as the non-linear overload, except adzone_id is read from the linear ad. All three
	 * arguments must be non-null.
	 */
	public static AdExtraInfo parseExtraInfo(AdData adData, LinearAd LinearItem,VASTInfo vast) {

		AdExtraInfo extraInfo = new AdExtraInfo();
		extraInfo.adzone_id=LinearItem.adzone_id;
		extraInfo.cuepoint_type=adData.cuepoint_type;
		extraInfo.id =adData.id;
		extraInfo.order_id = adData.order_id;
		extraInfo.order_item_id = adData.order_item_id;
		extraInfo.area_id = vast.area_id;
		extraInfo.vastAdData=adData;
		return extraInfo;
	}
}
