/*
 * Receives the player and activity callbacks of IVideoStatusInformer for mobile playback, but
 * every callback body here is empty, so these events have no effect. The constructor stores the
 * client info and sets disableAvd, with a debug notice, when none is given. A private helper
 * builds an ad request from that stored client info. The ad-loaded and overlay-request hooks are
 * also empty.
 */
package com.letv.adlib.managers.status.video;

import android.annotation.SuppressLint;
import android.graphics.Rect;

import com.letv.adlib.apps.types.LetvAppsType;
import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.managers.status.ad.IPlayerStatusDelegate;
import com.letv.adlib.managers.status.avd.IAVDManager;
import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.ad.types.LetvVideoAdZoneType;
import com.letv.adlib.model.ad.vast.PolicyCuePoint;
import com.letv.adlib.model.request.SimpleAdReqParams;
import com.letv.adlib.model.video.MobileAppClientInfo;

import java.util.List;

/**
 * 手机的视频预览
 * 
 * */
public class MobileVideoStatusManager implements IVideoStatusInformer {

	/**
	 * 视频播放信息
	 * */
	private IPlayerStatusDelegate playerStatusDelegate;
	private MobileAppClientInfo clientInfo;
	private IAVDManager avdManager;

	private PolicyCuePoint policy;
	private List<CommonAdItem> adList;
	private boolean disableAvd = false;
	private boolean hasRequested = false;

	/**
	 * A null clientInfo is still stored. disableAvd is the flag that marks this case for the other
	 * members.
	 */
	public MobileVideoStatusManager(MobileAppClientInfo clientInfo) {

		if (clientInfo == null) {
			this.disableAvd = true;
			ARKDebugManager.showArkDebugInfo("移动端禁用AVD");
		}

		this.clientInfo = clientInfo;
	}

	@Override
	public void OnVideoStart() {
	}

	@Override
	public void OnVideoPause(boolean fromOuter) {
	}

	@Override
	public void OnVideoResume(boolean isOuterPlayer) {
	}

	@Override
	public void OnVideoResize(Rect playerRect) {
	}

	@Override
	public void OnVideoComplate() {
	}

	@Override
	public void onVideoError() {
	}

	@Override
	public void OnActivityResume() {
	}

	@Override
	public void OnActivityExit() {
	}

	@Override
	public void destory() {
	}

	@Override
	public void OnActivityPause() {
	}

	/**
	 * Returns true when AVD is disabled or either the player delegate or the AVD manager is null,
	 * and false only when all three conditions are clear.
	 */
	private boolean canBeContinue() {
		if (disableAvd || playerStatusDelegate == null || avdManager == null)
			return true;

		return false;
	}

	private SimpleAdReqParams getReqParaString(LetvVideoAdZoneType adzoneType) {
		SimpleAdReqParams reqParam = new SimpleAdReqParams();
		// Writes appType into the same MobileAppClientInfo object passed to the constructor, so
		// the caller's instance changes too. The request then references that same object.
		clientInfo.appType = LetvAppsType.LETV_VIDEO;

		reqParam.clientInfo = clientInfo;
		reqParam.azType = LetvVideoAdZoneType.OVERLAY.value();

		return reqParam;
	}

	/**
	 * 请求广告成功
	 * */
	private void adLoaded() {
	}

	@SuppressLint("HandlerLeak")
	private void requestOverlayAd(SimpleAdReqParams reqParams) {
	}
}
