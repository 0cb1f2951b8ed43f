/*
 * Syncs the host player's playback time to the MoviebookUtil library. The constructor takes the
 * Activity, dynamic params and player-status delegate from the request, then sets up the library's
 * layout, cache and HTTP data for the "vid" entry and starts a Handler-driven polling loop. Each
 * tick reads the delegate's current time, passes it to the library and reposts itself after the
 * configured timer tick. As an Observer of video status, pause stops the loop and resume restarts
 * it, while error or destroy unregisters, stops and closes the player.
 */
package com.letv.adlib.managers.status.moviebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.managers.status.video.MobileVideoStatusManager;
import com.letv.adlib.model.utils.ConfigurationUtil;
import com.letv.adlib.sdk.types.ArkAdReqParam;
import com.letv.adlib.sdk.utils.IPlayerStatusDelegate;
import com.moviebooksdk.jar.MoviebookUtil;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class MovieBookUtils implements java.util.Observer {
	private final int MSG_REFRESH_PROGRESS = 1;
	private Activity mActivity = null;
	private Map<String, String> mList = null;
	private IPlayerStatusDelegate mPlayerStatusDelegate = null;
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (MSG_REFRESH_PROGRESS == msg.what) {
				// Dropping any queued copy first keeps a single chain of ticks alive, even if two
				// were posted.
				mHandler.removeMessages(MSG_REFRESH_PROGRESS);
				try {
					if (mPlayerStatusDelegate == null) {
						ARKDebugManager.showArkErrorInfo("play接口空！！！");
						return;
					}
					int curProcess = mPlayerStatusDelegate
							.getVideoCurrentTime();
					// A negative time ends the loop without rescheduling, and only a later
					// startTimer call, such as on resume, restarts it.
					if (curProcess >= 0) {
						sendVideoProcess(curProcess);
						mHandler.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, ConfigurationUtil.getInstance()
								.getAVDTimerTick());
					} else {
						ARKDebugManager.showArkErrorInfo("播放进度小于0");
					}
				} catch (Exception e) {
					ARKDebugManager.showArkErrorInfo("影譜报错", e);
				}
			}
		}
	};
	
	public MovieBookUtils(ArkAdReqParam adReqParam) {
		// The request context must be an Activity, or this cast throws ClassCastException.
		mActivity = (Activity) adReqParam.context;
		mList = adReqParam.dynamicParams;
		mPlayerStatusDelegate = adReqParam.iPlayerStatusDelegate;
		init();
	}
	
	public void init() {
		MoviebookUtil.initPlayerLayout(mActivity);
		// /创建缓存
		MoviebookUtil.createCacheFolder();
		/* 输出日志 */
		MoviebookUtil.is_debug = true;
		// If the params have no "vid" entry, null is passed to initHttpData.
		String vid = mList.get("vid");
		MoviebookUtil.initHttpData(vid, 3, "");
		
		startTimer();
	}
	
	public void startTimer() {
		// Without a delegate or Activity no tick is posted, so no sync happens.
		if (mPlayerStatusDelegate == null || mActivity == null) {
			return;
		}
		// Clearing pending ticks before posting an immediate one stops repeated calls from running
		// two loops in parallel.
		stopTimer();
		mHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
	}
	
	public void stopTimer() {
		if (mHandler.hasMessages(MSG_REFRESH_PROGRESS)) {
			mHandler.removeMessages(MSG_REFRESH_PROGRESS);
		}
	}
	
	private void sendVideoProcess(int curProcess) {
		MoviebookUtil.timeSynchronous(curProcess, mActivity);
	}


	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof MobileVideoStatusManager.ObserverBean<?>) {
			MobileVideoStatusManager.ObserverBean<?> bean = (MobileVideoStatusManager.ObserverBean<?>) data;
			ARKDebugManager.showArkErrorInfo("获取Video通知 ,type:"+bean.getType()+"dataType:"+data.getClass());
			int type = bean.getType();
			switch (type) {
			case MobileVideoStatusManager.ON_VIDEO_PAUSE:
				stopTimer();
				break;
			case MobileVideoStatusManager.ON_VIDEO_RESUME:
				startTimer();
				break;
			case MobileVideoStatusManager.ON_VIDEO_ERROR:
			case MobileVideoStatusManager.ON_DESTROY:
				// Unregisters and stops the sync timer before closing the player, so neither later
				// events nor pending ticks reach it.
				observable.deleteObserver(this);
				stopTimer();
				MoviebookUtil.closePlayer();
				break;

			default:
				break;
			}
		} else {
			ARKDebugManager.showArkErrorInfo("获取通知格式不正确 ,type:"+ data.getClass());
			return;
		}
	}
}
