/*
 * Runs one ad request away from the UI thread and passes the result to a Handler. doInBackground
 * calls AdSdkApi.AdSdkReq with the first parameter, and onPostExecute sends a Message whose obj is
 * the returned list.
 */
package com.letv.adlib.sdk.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.letv.adlib.sdk.jni.AdSdkApi;
import com.letv.adlib.sdk.types.AdElementMime;
import com.letv.adlib.sdk.types.ArkAdReqParam;

import java.util.ArrayList;

public class GetAdDataTask extends AsyncTask<ArkAdReqParam, Void, ArrayList<AdElementMime>> {
    private Handler _handler;

    public GetAdDataTask(Handler handler) {
        _handler = handler;
    }

    @Override
    protected ArrayList<AdElementMime> doInBackground(ArkAdReqParam... params) {
        // Only the first request parameter is read; any further ones are ignored.
        ArkAdReqParam arkAdReqParam = params[0];
        ArrayList<AdElementMime> adList = null;
        try {
            // If the request throws, adList stays null.
            adList = AdSdkApi.AdSdkReq(arkAdReqParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adList;
    }

    @Override
    protected void onPostExecute(ArrayList<AdElementMime> adList) {
        Message msg = new Message();
        if (adList == null) {
            System.out.println("没得到可用的广告数据");
        } else {
            System.out.println("已经获取到广告数据 - 数目 - " + adList.size());
        }
        msg.obj = adList;
        // msg.obj may be null, so the receiving handler has to check for null before using the
        // list.
        _handler.sendMessage(msg);
    }
}
