/*
 * Turns one ad's playback lifecycle into tracking reports. Each lifecycle callback builds a
 * TrackingDataModel and hands it, with the ad's AdData and client info, to a new
 * SendTrackingThread. onAdPlayStart also starts a one-second Timer that polls the player delegate
 * for the current position and sends the ad's quartile, offset and progress URLs through
 * AdTrackingService as their times arrive. The timer and the delegate reference are shared state.
 * They are released by onAdPlayComplete, onAdStoped and onAdLoadError, or by the timer itself
 * after about 60 ticks, near the ad's end, or on error.
 */
package com.letv.adlib.managers.status.ad;

import android.text.TextUtils;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.ad.TrackingDataModel;
import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.ad.types.DSPType;
import com.letv.adlib.model.ad.types.ProcessEventTrackingType;
import com.letv.adlib.model.ad.types.TrackingType;
import com.letv.adlib.model.ad.types.UserLogErrorType;
import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.ad.vast.Tracking;
import com.letv.adlib.model.services.AdTrackingService;
import com.letv.adlib.model.video.BaseClientInfo;
import com.letv.adlib.tasks.SendTrackingThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 广告状态管理器
 * 
 */
public class AdStatusManager implements IAdStatusManager {

	private AdData _adInfo;
	private BaseClientInfo _clientInfo;
	private String _cuePointType;
	private AdTrackingService adTrackingService;
	private CommonAdItem commonAdItem;
	private boolean isOfflineAd = false;
	/**
	 * Defaults to ARK; only the single-item constructor overwrites it from the ad item.
	 */
	private DSPType dspType = DSPType.ARK;
	/**播放进度监测使用的timer，开始播放时创建，取消时连同线程一起结束*/
	private Timer timer;
	private TimerTask timeTask;
	private IPlayerStatusDelegate iAdPlayerService;
	/**
	 * Counts timer ticks and is only touched inside run(), where it caps polling at roughly a
	 * minute.
	 */
	private volatile int flagCount = 0;

	/**
	 * 构造函数
	 * @param adItem 待播放广告
	 */
	public AdStatusManager(CommonAdItem adItem) {
		// A null item is rejected, but extraInfo and vastAdData are dereferenced without checks,
		// so they must be present.
		if (adItem == null) {
			throw new IllegalArgumentException("adItem:空值");
		}
		commonAdItem = adItem;
		AdData adData = adItem.extraInfo.vastAdData;
		_adInfo = adData;
		// Writes the item's index into the shared AdData, so the sequence travels with every
		// report built from it.
		_adInfo.sequence = adItem.index;
		_cuePointType = adData.cuepoint_type;
		_clientInfo = adItem.extraInfo.clientInfo;
		adTrackingService = new AdTrackingService(_adInfo, _clientInfo);
		this.isOfflineAd = adItem.isOfflineAd;
		this.dspType = adItem.dspType;
	}


	/**
	 * 构造函数
	 * @param clientInfo
	 * @param cuePointType
	 */
	public AdStatusManager(BaseClientInfo clientInfo, String cuePointType) {
		// Leaves _adInfo, commonAdItem and adTrackingService null, so onAdLoadComplete returns
		// early and getEventTrackingTicks yields an empty list, meaning no timer starts.
		_cuePointType = cuePointType;
		_clientInfo = clientInfo;
	}

	/**
	 * @param adItem
	 * @param clientInfo
	 */
	public AdStatusManager(CommonAdItem adItem,BaseClientInfo clientInfo) {
		// Unlike the single-argument constructor, this takes the client info separately and leaves
		// sequence, isOfflineAd and dspType at their defaults.
		commonAdItem = adItem;
		AdData adData = adItem.extraInfo.vastAdData;
		_adInfo = adData;
		_cuePointType = adData.cuepoint_type;
		_clientInfo = clientInfo;
		adTrackingService = new AdTrackingService(_adInfo, _clientInfo);
	}

	public AdStatusManager() {
	}

	@Override
	public void OnAcComplate(UserLogErrorType errorType) {
		ARKDebugManager.showArkDebugInfo("Ad Status", "Ac Complate");
		SendTrackingThread aTask = new SendTrackingThread(this._adInfo, this._clientInfo);
		// Always reports DSPType.ARK, not the dspType field used by the other events.
		TrackingDataModel model = new TrackingDataModel(TrackingType.ACComplate, errorType, _cuePointType, isOfflineAd, DSPType.ARK);
		aTask.execute(model);
	}

	@Override
	public void onAdPlayComplete() {
		ARKDebugManager.showArkDebugInfo("Ad Status", "Ad End");
		SendTrackingThread aTask = new SendTrackingThread(this._adInfo, this._clientInfo);
		TrackingDataModel model = new TrackingDataModel(TrackingType.Compalete, UserLogErrorType.NO_ERROR, _cuePointType, isOfflineAd, this.dspType);
		aTask.execute(model);
		// timeTask is set only once onAdPlayStart scheduled polling, and timer is created right
		// after it, so timer is non-null in this branch.
		if(timeTask != null){
			try{
				timer.cancel();
			}catch(Exception e){
				ARKDebugManager.showArkErrorInfo("取消定时器异常，可以忽略", e);
			}
			// Dropping the delegate makes any later tick fail on getAdCurrentTime, and that tick's
			// catch cancels the timer again.
			iAdPlayerService = null;
		}
	}

	@Override
	public void onAdPlayStart() {
		ARKDebugManager.showArkDebugInfo("广告开始展现、播放，发送曝光监测");
		// The playback delegate comes from the client info, so without one there is nothing to
		// poll and no impression is sent either.
		if(_clientInfo == null){
			ARKDebugManager.showArkDebugInfo("调用方法不正确，onAdPlayStart");
			return;
		}
		iAdPlayerService = _clientInfo.playerStatusDelegate;
		// A fresh filtered list; the timer removes entries as they fire, leaving the AdData's own
		// TrackingEvents list as it was.
		final ArrayList<Tracking> trackings = getEventTrackingTicks();
		if(iAdPlayerService != null && trackings.size() > 0){
			// Duration must be a whole number of seconds; otherwise parseInt throws and this
			// method exits before the impression is sent.
			final int totalLength = Integer.parseInt(this._adInfo.InLine.Creatives.get(0).Linear.Duration);
			timeTask = new TimerTask() {
				@Override
				public void run() {
					try{
						// Ticks come once a second, so the cap of 60 ends polling after about a
						// minute; cancelling does not stop this run, which still polls and sends
						// once more.
						flagCount++;
						//timer循环最长1分钟
						if(flagCount > 60 || trackings.size() == 0){
							try{
								timer.cancel();
							}catch(Exception e){
								ARKDebugManager.showArkErrorInfo("取消定时器异常，可以忽略", e);
							}
						}
						//获取当前广告进度
						int curProcess = iAdPlayerService.getAdCurrentTime();
						//取出sendList中所有的tracking，这里index需要自减
						for(int i=0; i<trackings.size(); i++){
							Tracking tracking = trackings.get(i);
							ProcessEventTrackingType eventTrackingType = tracking.eventTrackingType;
							//暂定progress到时候发，按照秒级别的曝光监测
							int offset = Integer.parseInt(TextUtils.isEmpty(tracking.offset) ? "-1" : tracking.offset);
							// An empty offset became -1 above, which selects the percentage rule
							// in triggerProcessEventTracking.
							boolean support = triggerProcessEventTracking(curProcess, eventTrackingType.value(), offset, totalLength);
							if(support){
								adTrackingService.getSendUrlString(tracking.url, String.valueOf(TrackingType.EventTracking.value()));
								ARKDebugManager.showArkDebugInfo("Ad Status", "进度：" + eventTrackingType + ",时间" + curProcess + ",Offset:" + offset);
								// Removing shifts later items down, so i is stepped back to visit
								// the item that moved into slot i.
								trackings.remove(i);
								i--;
								if(trackings.size() == 0){
									break;
								}
							}
						}
						//如果剩余2秒不到了，还有监测要发，那么把剩余的监测全部发出。
						if(totalLength * 1000 - curProcess <= 2000 && trackings.size() > 0){
							// Reached when under two seconds remain, with totalLength in seconds
							// and curProcess in ms: a 15 s ad at 13200 ms leaves 15000 − 13200 =
							// 1800, so every unsent URL goes out and polling stops.
							ARKDebugManager.showArkDebugInfo("Ad Status 已经结束了，还有" + trackings.size() + "个没有发送，toatl:" + totalLength + ",cur:" + curProcess);
							for(int i=0; i<trackings.size(); i++){
								adTrackingService.getSendUrlString(trackings.get(i).url, String.valueOf(TrackingType.EventTracking.value()));
							}
							if(timeTask != null){
								timer.cancel();
							}
						}
					}catch(Exception e){
						// Any failure, including a delegate cleared by a stop callback, ends
						// polling.
						ARKDebugManager.showArkErrorInfo("Ad Status 发送曝光监测出错", e);
						if(timeTask != null){
							try{
								timer.cancel();
							}catch(Exception e2){
								ARKDebugManager.showArkErrorInfo("Ad Status 取消定时器异常，可以忽略", e);
							}
							iAdPlayerService = null;
						}
					}
				}
			};
			timer = new Timer();
			// The first tick runs immediately, then every second on the Timer's own thread,
			// separately from the impression sent below.
			timer.schedule(timeTask, 0, 1000);
		}

		ARKDebugManager.showArkDebugInfo("Ad Status", "Ad Start");
		SendTrackingThread aTask = new SendTrackingThread(this._adInfo, this._clientInfo);

		// The impression is sent whether or not progress polling was started.
		TrackingDataModel model = new TrackingDataModel(TrackingType.Impression, UserLogErrorType.NO_ERROR, _cuePointType, isOfflineAd, this.dspType);
		aTask.execute(model);
	}

	@Override
	public void onAdLoadComplete(int utime) {
		if (_adInfo == null) {
			ARKDebugManager.showArkDebugInfo("调用方法不正确，onAdLoadComplete");
			return;
		}
		// Only records the download time on the AdData; no report is sent here.
		_adInfo.vastInfo.downTime = utime;
		ARKDebugManager.showArkDebugInfo("Ad Status", "Ad Load Complete. utime is " + utime);
	}


	@Override
	public void onAdStoped() {
		if(timeTask != null){
			try{
				timer.cancel();
			}catch(Exception e){
				ARKDebugManager.showArkErrorInfo("取消定时器异常，可以忽略", e);
			}
			iAdPlayerService = null;
		}
		ARKDebugManager.showArkDebugInfo("Ad Status", "Ad Stoped");
	}

	@Override
	public void onAdPaused() {
		ARKDebugManager.showArkDebugInfo("Ad Status", "Ad Paused");
	}

	@Override
	public void onAdResumed() {
		ARKDebugManager.showArkDebugInfo("Ad Status", "Ad Resumed");
	}

	@Override
	public void onAdLoadError() {
		SendTrackingThread aTask = new SendTrackingThread(this._adInfo, this._clientInfo);
		TrackingDataModel model = new TrackingDataModel(TrackingType.DownloadError, UserLogErrorType.HAS_ERROR, _cuePointType, isOfflineAd, this.dspType);
		aTask.execute(model);
		if(timeTask != null){
			try{
				timer.cancel();
			}catch(Exception e){
				ARKDebugManager.showArkErrorInfo("取消定时器异常，可以忽略", e);
			}
			iAdPlayerService = null;
		}
		ARKDebugManager.showArkDebugInfo("Ad Status", "Ad Load Error");
	}
	
	@Override
	public void onAdLoadError(List<CommonAdItem> errAdList) {
		// A null or empty list sends nothing.
		if(errAdList == null || errAdList.size() <= 0){
			return;
		}
		for(CommonAdItem commonAdItem : errAdList){
			AdData adData = commonAdItem.extraInfo.vastAdData;
			BaseClientInfo clientInfo = commonAdItem.extraInfo.clientInfo;
			String cuePointType = adData.cuepoint_type;
			
			SendTrackingThread aTask = new SendTrackingThread(adData, clientInfo);
			// Each failed item is reported with its own AdData, client info, cue point and
			// combined error code, but with this manager's offline flag and DSP type.
			TrackingDataModel model = new TrackingDataModel(TrackingType.DownloadError, UserLogErrorType.HAS_ERROR, cuePointType, commonAdItem.combineErrorCode, isOfflineAd, this.dspType);
			aTask.execute(model);
			// With the delegate cleared, a later onAdPlayStart using this client info starts no
			// progress timer.
			clientInfo.playerStatusDelegate = null;
		}
	}

	@Override
	public void onAdClosed() {
		ARKDebugManager.showArkDebugInfo("Ad Status", "Ad Closed");
	}

	@Override
	public void onAdClicked() {
		SendTrackingThread aTask = new SendTrackingThread(this._adInfo, this._clientInfo);

		TrackingDataModel model = new TrackingDataModel(TrackingType.ClickTracking, UserLogErrorType.NO_ERROR, _cuePointType, isOfflineAd, this.dspType);
		aTask.execute(model);
		ARKDebugManager.showArkDebugInfo("Ad Status", "Ad Click");
	}

	public String getClickUrl() {
		// Needs commonAdItem, which only the constructors taking an ad item set; a new tracking
		// service is built on each call.
		AdTrackingService adTrackingService = new AdTrackingService(_adInfo,_clientInfo);
		return adTrackingService
				.getClickThroughUrlString(commonAdItem.clickThrough);
	}

	@Override
	@Deprecated
	public void onVideoPaused() {
	}

	@Override
	@Deprecated
	public void onVideoResumed() {

	}

	@Override
	public void onThirdPartyDataRequest() {
		SendTrackingThread aTask = new SendTrackingThread(this._adInfo, this._clientInfo);

		TrackingDataModel model = new TrackingDataModel(TrackingType.ReachS, UserLogErrorType.NO_ERROR, _cuePointType, isOfflineAd, this.dspType);
		aTask.execute(model);
		ARKDebugManager.showArkDebugInfo("Reach第三方数据开始请求");
	}

	@Override
	public void onThirdPartyDataBack() {
		SendTrackingThread aTask = new SendTrackingThread(this._adInfo, this._clientInfo);

		TrackingDataModel model = new TrackingDataModel(TrackingType.ReachR, UserLogErrorType.NO_ERROR, _cuePointType, isOfflineAd, this.dspType);
		aTask.execute(model);
		ARKDebugManager.showArkDebugInfo("Reach第三方数据已经返回，切有广告");
	}
	/**
	 * 得到播放进度的ProcessEventTracking
	 */
	private ArrayList<Tracking> getEventTrackingTicks() {

		ArrayList<Tracking> trackings = null;
		ArrayList<Tracking> sendList = new ArrayList<Tracking>();
		if (_adInfo == null) {
			return sendList;
		}
		// 获取最新的tracking列表，不要在这个地方循环发送，我们做定时器循环发送。
		if(this._adInfo.InLine.Creatives.get(0).Linear != null){
			// Only the first creative is read; when it has no Linear part, the NonLinearAds events
			// are used instead.
			trackings = this._adInfo.InLine.Creatives.get(0).Linear.TrackingEvents;	
		}else{
			// 暂定是 Overlayer  浮层广告
			trackings = this._adInfo.InLine.Creatives.get(0).NonLinearAds.TrackingEvents;
		}

		if (trackings == null) {
			return sendList;
		}
		for (int i = 0; i < trackings.size(); i++) {
			Tracking tick = trackings.get(i);
			// Keeps only the six playback-progress event names, so valueOf below cannot fail; it
			// sets eventTrackingType on the shared Tracking object.
			if (tick.event.equals(ProcessEventTrackingType.firstQuartile.name()) 
					|| tick.event.equals(ProcessEventTrackingType.midpoint.name())
					|| tick.event.equals(ProcessEventTrackingType.thirdQuartile.name())
					|| tick.event.equals(ProcessEventTrackingType.progress.name())
					|| tick.event.equals(ProcessEventTrackingType.start.name())
					|| tick.event.equals(ProcessEventTrackingType.complete.name())) {

				// 构造好type，在倒计时的计算中会用到。
				tick.eventTrackingType = ProcessEventTrackingType.valueOf(tick.event);
				sendList.add(tick);
			}
		}

		return sendList;
	}

	/**
	 * 业务层定时检查指定时间的进度曝光监控，判断是否需要发送
	 * @param position 单位：ms
	 * @param tag 百分点
	 * @param offset 秒
	 * @param totalLength 秒
	 */
	private boolean triggerProcessEventTracking(int position, float tag, int offset, int totalLength) {
		// 这里做了秒级别的转换
		float curPos = position / 1000;
		// 只有线性广告才做进度监测
		if (_adInfo == null) {
			return false;
		}
		// Progress tracking applies only when the first creative is linear; non-linear ads never
		// fire here.
		if(this._adInfo.InLine.Creatives.get(0).Linear != null){
			// At position 0, a percentage of zero paired with an explicit offset is held back.
			if (position == 0 && tag == 0 && offset != -1) {
				return false;
			}
			// 发送offset类型监测
			if (offset > 0) {
				// curPos comes from integer division, so 15500 ms becomes 15, and an offset of 15
				// fires at any whole second from 13 to 17. An offset of exactly 0 matches neither
				// rule.
				if (Math.abs(curPos - offset) <= 2) {
					return true;
				}
				return false;
			}
			// 发送百分点监测
			if (offset < 0 && Math.abs(curPos - (tag * totalLength)) <= 2) {
				// The percentage rule works in seconds: with a tag of 0.25 and a 30 s ad the
				// target is 7.5, so positions 6 through 9 s fire.
				return true;
			}
		}
		return false;
	}

}
