package com.letv.adlib.managers.status.ad;

import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.ad.types.UserLogErrorType;

import java.util.List;

/**
 * 广告状态跟踪管理器
 * 
 */
public interface IAdStatusManager {
	
	/**
	 * AC完成通告
	 */
	void OnAcComplate(UserLogErrorType errorType);

	/**
	 * 广告播放开始
	 */
	void onAdPlayStart();

	/**
	 * 广告播放完成
	 */
	void onAdPlayComplete();

	/**
	 * 广告停止
	 */
	void onAdStoped();

	/**
	 * 广告暂停
	 */
	void onAdPaused();

	/**
	 * 广告恢复播放
	 */
	void onAdResumed();
	
	
	/**
	 * 视频暂停
	 */
	@Deprecated
	void onVideoPaused();

	/**
	 * 视频恢复播放
	 */
	@Deprecated
	void onVideoResumed();
	
	
	/**
	 * 广告素材加载异常
	 */
	void onAdLoadError();
	
	/**
	 * 广告素材加载异常
	 */
	void onAdLoadError(List<CommonAdItem> errAdList);

	/**
	 * 广告素材下载完成
	 * @param useTime 在成功之前直接的下载时间
	 */
	void onAdLoadComplete(int useTime);

	/**
	 * 广告关闭
	 */
	void onAdClosed();
	
	/**
	 * 广告点击
	 */
	void onAdClicked();
	
	
	/**第三方数据上报*/
	void onThirdPartyDataRequest();
	
	/**第三方调用方数据上报*/
	void onThirdPartyDataBack();
	
}
