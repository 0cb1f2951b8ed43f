/*
 * Fetches ad elements off the main thread and passes the result to the handler given at
 * construction. doInBackground asks the common ad data service for ads, and onPostExecute logs the
 * outcome on the main thread and sends the list to that handler.
 */
package com.letv.adlib.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.services.CommonAdDataService;
import com.letv.adlib.sdk.types.AdElementMime;
import com.letv.adlib.sdk.types.ArkAdReqParam;

import java.util.ArrayList;

public class GetAppAdDataTask extends AsyncTask<ArkAdReqParam, Void, ArrayList<AdElementMime>> {

	private Handler _handler;

	public GetAppAdDataTask(Handler handler) {
		_handler = handler;
	}

	@Override
	protected ArrayList<AdElementMime> doInBackground(ArkAdReqParam... params) {
		// Only the first request parameter is read; running the task with no parameters throws an
		// index exception here.
		ArkAdReqParam reqParam = params[0];
		ArrayList<AdElementMime> adInfo = CommonAdDataService.getAdData(reqParam);
		return adInfo;

	}

	@Override
	protected void onPostExecute(ArrayList<AdElementMime> adList) {
		Message message = new Message();
		if (null == adList) {
			ARKDebugManager.showArkDebugInfo("没得到可用的广告数据");
		} else {
			ARKDebugManager.showArkDebugInfo("Got Ads finished. Ads count: "+adList.size());
		}
		// The list is sent even when null, so the handler must check obj before using it.
		message.obj = adList;
		_handler.sendMessage(message);
	}

}
