package com.letv.adlib.model.video;

import android.content.Context;

import com.letv.adlib.apps.types.LetvAppsType;
import com.letv.adlib.devices.types.DeviceType;
import com.letv.adlib.managers.status.ad.IPlayerStatusDelegate;

/**
 * This class contains Client Info: device, playing page, playing content, user and so on.
 *
 */
public class BaseClientInfo {
	/** LeTV mmsid */
	public String mmsid;
	/** pid */
	public String pid;
	/** vid */
	public String vid;
	/** cid **/
	public String cid;
	/** Client Context **/
	public Context appContext = null;
	/** Player Status Delegate **/
	public IPlayerStatusDelegate playerStatusDelegate = null;
	/** isVipMovie */
	public Boolean isVipMovie = false;
	/** isFromPush */
	public Boolean isFromPush = false;
	/** isHotVideo */
	public Boolean isHotVideo = false;
	/** isFromQRCode */
	public Boolean isFromQRCode = false;
	
	/** Device Type. **/
	public String deviceType = DeviceType.MOBILE.value();
	/** isVIP */
	public Boolean isVIP = false;
	/** isDisableAd */
	public Boolean isDisableAd = false;
	/** App Type **/
	public LetvAppsType appType;
	/** 用户MAC地址 **/
	public String macAddr;
	/** 视频播放时的URL */
	public String streamURL;
	/** streamId */
	public String streamId;

}
