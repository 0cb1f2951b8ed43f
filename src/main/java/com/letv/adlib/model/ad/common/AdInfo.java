/*
 * Bundles converted ad items with the informer that receives that playback's video events.
 */
package com.letv.adlib.model.ad.common;

import com.letv.adlib.managers.status.video.IVideoStatusInformer;

import java.util.ArrayList;

public class AdInfo {
	public ArrayList<CommonAdItem> adList;
	public IVideoStatusInformer informer;
}
