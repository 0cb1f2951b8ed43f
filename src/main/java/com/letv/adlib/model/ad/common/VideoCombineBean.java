/*
 * Turns a JSON result string into public fields: several keys hold comma-separated integer lists,
 * and two keys hold plain strings. All parsing happens in the constructor. A key that is absent
 * leaves its field null rather than an empty list. A JSONException stops parsing at that point, so
 * fields already read keep their values and the rest stay null.
 */
package com.letv.adlib.model.ad.common;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCombineBean {
	public static final String VS = "vs";
	public static final String ATS = "ats";
	public static final String AHS = "ahs";
	public static final String MURI = "muri";
	public static final String M3U8_DATA = "m3u8";
	public static final String AMP = "amp";
	public static final String AMS = "ams";
	public static final String AMT = "amt";
	
	public ArrayList<Integer> ahsResult;
	public ArrayList<Integer> vsResult;
	public ArrayList<Integer> atsResult;
	public String url;
	public String m3u8Data;
	
	public ArrayList<Integer> ampResult;
	public ArrayList<Integer> amsResult;
	public ArrayList<Integer> amtResult;

	/**
	 * A null or empty string leaves every field null. Values are read with getString, so a numeric
	 * JSON value is turned into text before it is split.
	 */
	public VideoCombineBean(String resultStr) {
		if(!TextUtils.isEmpty(resultStr)){
			try {
				JSONObject result = new JSONObject(resultStr);
				if(result != null){
					if(result.has(AHS)){
						ahsResult = convertJson2Array(result.getString(AHS));
					}
					if(result.has(VS)){
						vsResult = convertJson2Array(result.getString(VS));
					}
					if(result.has(ATS)){
						atsResult = convertJson2Array(result.getString(ATS));
					}
					if(result.has(MURI)){
						url = result.getString(MURI);
					}
					if(result.has(M3U8_DATA)){
						m3u8Data = result.getString(M3U8_DATA);
					}
					if(result.has(AMP)){
						ampResult = convertJson2Array(result.getString(AMP));
					}
					if(result.has(AMS)){
						amsResult = convertJson2Array(result.getString(AMS));
					}
					if(result.has(AMT)){
						amtResult = convertJson2Array(result.getString(AMT));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Each comma-separated piece is parsed on its own, and a piece that fails becomes -1 so
	 * positions are kept. For example, "3,x,5" gives [3,-1,5]. Spaces are not trimmed, so " 5"
	 * also gives -1. String.split drops trailing empty pieces, so "1,2," gives [1,2]. Null or
	 * empty input returns an empty list.
	 */
	private ArrayList<Integer> convertJson2Array(String data) throws JSONException {
		ArrayList<Integer> result = new ArrayList<Integer>();
		if (!TextUtils.isEmpty(data)) {
			String[] resultArray = data.split(",");
			for (int i = 0; i < resultArray.length; i++) {
				try {
					result.add(Integer.parseInt(resultArray[i]));	
				} catch (NumberFormatException e) {
					result.add(-1);
					e.toString();
				}
			}
		}
		return result;
	}
}
