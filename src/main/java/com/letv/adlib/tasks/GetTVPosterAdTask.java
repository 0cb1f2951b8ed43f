/*
 * Fetches TV poster ads on a background thread by running AppAdDataService with a
 * TVPosterAdService. Any failure is logged and reported as an error log. The list is delivered to
 * a Handler as a Message's obj, and it is null when any exception occurred.
 */
package com.letv.adlib.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.ad.tv.PosterAdItem;
import com.letv.adlib.model.exceptions.AdParamsException;
import com.letv.adlib.model.exceptions.ExceptionHandler;
import com.letv.adlib.model.exceptions.RequestArkException;
import com.letv.adlib.model.request.SimpleAdReqParams;
import com.letv.adlib.model.services.AppAdDataService;
import com.letv.adlib.model.services.TVPosterAdService;
import com.letv.adlib.model.utils.AdReqUrlUtil;

import java.util.ArrayList;

public class GetTVPosterAdTask extends AsyncTask<SimpleAdReqParams, Void, ArrayList<PosterAdItem>> {

	private Handler _handler;

	public GetTVPosterAdTask(Handler handler) {
		this._handler = handler;
	}

	@Override
	protected ArrayList<PosterAdItem> doInBackground(SimpleAdReqParams... params) {
		SimpleAdReqParams reqParam = params[0];
		ArrayList<PosterAdItem> adInfos = null;
		try {
			AppAdDataService<PosterAdItem> appAdDataService = new AppAdDataService<PosterAdItem>();
			adInfos = appAdDataService.getAdData(reqParam, new TVPosterAdService());
		} catch (AdParamsException e) {
			ARKDebugManager.showArkErrorInfo("Get Ad Error: ", e);
			ExceptionHandler.sendErrorLog(e, reqParam.clientInfo, AdReqUrlUtil.getCpType(reqParam).value());
		} catch (Exception ex) {
			/// 接口请求失败发送监测
			if (ex instanceof RequestArkException) {
				// RequestArkException is reported without a cue-point type; every other exception
				// carries the type computed by AdReqUrlUtil.getCpType.
				ExceptionHandler.sendErrorLog(ex, reqParam.clientInfo);
			} else {
				ExceptionHandler.sendErrorLog(ex, reqParam.clientInfo, AdReqUrlUtil.getCpType(reqParam).value());
			}
		}

		// adInfos stays null if getAdData threw, so onPostExecute passes null on to the handler.
		return adInfos;
	}

	@Override
	protected void onPostExecute(ArrayList<PosterAdItem> result) {
		Message msg = new Message();
		msg.obj = result;
		_handler.sendMessage(msg);
	}
}
