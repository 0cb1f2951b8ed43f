/*
 * Stand-in for the MMA tracking SDK's ArkModel (outside code that no registry serves): the
 * members this ad SDK sets and reads, written for it.
 */
package cn.com.mma.mobile.tracking.bean;

import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.video.BaseClientInfo;

import java.util.HashMap;
import java.util.Map;

public class ArkModel {

	/** Client clock less server clock, in milliseconds; set by Countly.updateCSTimeSpan. */
	public static long lastCSTimeSpan = 0;

	public String typeString;
	public Map<String, String> arkKeyMap = new HashMap<String, String>();
	public AdData adData;
	public BaseClientInfo clientInfo;

	public String get(String key) {
		return arkKeyMap.get(key);
	}
}
