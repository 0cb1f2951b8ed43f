/*
 * Adds play type, request parameters and user identifiers to the shared client record, and caps
 * the user unique ID at 32 characters.
 */
package com.letv.adlib.model.video;

import com.letv.adlib.model.video.types.PlayType;

public class CommonClientInfo extends BaseClientInfo {
	/** 视频播放类型 **/
	public PlayType playType;

	/** p1 */
	public String p1;
	/** p2 */
	public String p2;
	/** p3 */
	public String p3;
	/** pcode */
	public String pcode;
	/** pv */
	public String pv;
	/** py */
	public String py;
	/** uid **/
	public String uid;
	/** ch **/
	public String ch;
	/** 全局唯一，用户唯一id **/
	public String userUniqueId;
	/** 播放该视频时的唯一ID ***/
	public String userPlayVideoId;
	/** 视频时长 **/
	public int videoDuration = 0;

	/**
	 * 获取用户唯一ID
	 * 
	 * @return
	 */
	public String getUserUniqueId() {
		// A null ID becomes the empty string; a 40-character ID returns its first 32 characters,
		// and a 10-character ID is returned unchanged.
		String val = "";
		if (userUniqueId != null) {
			val = userUniqueId;
		}
		// 长度不能超过32个字符
		if (val.length() > 32) {
			val = val.substring(0, 32);
		}
		return val;
	}
}
