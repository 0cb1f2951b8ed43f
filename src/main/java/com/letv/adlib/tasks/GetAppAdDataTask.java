/*
 * Runs CommonAdDataService on a background thread for SimpleAdReqParams. It logs whether ads
 * arrived and posts the resulting list, possibly null, to the given Handler as a Message's obj.
 */
package com.letv.adlib.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.request.SimpleAdReqParams;
import com.letv.adlib.model.services.CommonAdDataService;

import java.util.ArrayList;

public class GetAppAdDataTask extends AsyncTask<SimpleAdReqParams, Void, ArrayList<CommonAdItem>> {
	private Handler _handler;

	public GetAppAdDataTask(Handler handler) {
		this._handler = handler;
	}

	@Override
	protected ArrayList<CommonAdItem> doInBackground(SimpleAdReqParams... params) {
		SimpleAdReqParams reqParam = params[0];
		ArrayList<CommonAdItem> adInfos = null;
		adInfos = new CommonAdDataService().getAdData(reqParam);
		return adInfos;
	}

	@Override
	protected void onPostExecute(ArrayList<CommonAdItem> result) {
		Message msg = new Message();
		// A null list is logged as no usable ad data, otherwise the count is logged; either way
		// the handler is notified.
		if (result == null) {
			ARKDebugManager.showArkDebugInfo("没得到可用的广告数据");
		} else {
			ARKDebugManager.showArkDebugInfo("Got Ads finished. Ads count: " + result.size());
		}
		msg.obj = result;
		_handler.sendMessage(msg);
	}
}
