/*
 * Holds the ad identifiers taken from a parsed VAST response, plus references to the source AdData
 * and the requesting client.
 */
package com.letv.adlib.model.ad.common;

import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.video.BaseClientInfo;

public class AdExtraInfo{

	public String adzone_id;
	public String cuepoint_type;
	public String id;
	public String order_id;
	public String order_item_id;
	public String area_id;
	
	public AdData vastAdData;
	public BaseClientInfo clientInfo;
	
}
