/*
 * Fetches ad items for an AdReqParam on a background thread and reports the outcome of the ad flow
 * through AdStatusManager. The list is then handed to a Handler on the main thread as a Message's
 * obj, and that list is null when the request failed.
 */
package com.letv.adlib.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.managers.status.ad.AdStatusManager;
import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.ad.types.UserLogErrorType;
import com.letv.adlib.model.exceptions.ExceptionHandler;
import com.letv.adlib.model.exceptions.RequestArkException;
import com.letv.adlib.model.request.AdReqParam;
import com.letv.adlib.model.services.AdDataService;

import java.util.ArrayList;

public class GetAdDataTask extends AsyncTask<AdReqParam, Void, ArrayList<CommonAdItem>> {
	
	private Handler _handler ;
	
	public GetAdDataTask(Handler handler) {
		this._handler = handler;
	}

	@Override
	protected ArrayList<CommonAdItem> doInBackground(AdReqParam... params) {
		// Only the first parameter is used; calling execute with none throws before the try block.
		AdReqParam reqParam = params[0];
		try{
			ArrayList<CommonAdItem> adInfos = new AdDataService().getAdData(reqParam);
			// A non-empty result reports NO_ERROR, built from its first item. A null or empty
			// result reports NO_AD, built from the request's client info and cue-point type.
			if(adInfos != null && adInfos.size()>0){
				CommonAdItem tmp = adInfos.get(0);
				AdStatusManager asmanager = new AdStatusManager(tmp);
				asmanager.OnAcComplate(UserLogErrorType.NO_ERROR);
			} else {
				AdStatusManager asm = new AdStatusManager(reqParam.simpreReqParmas.clientInfo, reqParam.ct.value());
				asm.OnAcComplate(UserLogErrorType.NO_AD);
			}
			return adInfos;
		}catch(Exception ex){
			/// 接口请求失败发送监测
			if(ex instanceof RequestArkException){
				ExceptionHandler.sendErrorLog(ex, reqParam.simpreReqParmas.clientInfo);
			} else {
				ExceptionHandler.sendErrorLog(ex, reqParam.simpreReqParmas.clientInfo, reqParam.ct.value());
			}
			// Failures yield null, so the handler gets a Message whose obj is null rather than an
			// exception.
			return null;
		}
	}
	
	@Override
	protected void onPostExecute(ArrayList<CommonAdItem> result) {
		if (result != null) {
			ARKDebugManager.showArkDebugInfo("Got Ads, count: " + result.size());
		}
		
		Message msg = new Message();
		msg.obj = result;
		_handler.sendMessage(msg);
	}
}
