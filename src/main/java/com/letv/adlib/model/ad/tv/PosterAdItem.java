/*
 * Result of one poster conversion: raw poster JSON, zone, ad id and extra info.
 */
package com.letv.adlib.model.ad.tv;

import com.letv.adlib.model.ad.common.AdExtraInfo;

public class PosterAdItem {
    public String id;
    public String posterJsonStr;
    public String adzone_id;
    public AdExtraInfo extraInfo;
}
