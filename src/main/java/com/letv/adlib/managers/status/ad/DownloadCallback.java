/*
 * Counts the bytes reported for one ad download. Once the running total reaches the expected file
 * size, it saves a download history row through the DAO and moves the temporary file to its store
 * path. Callers first hand over the LoadInfo through init or updateLoadInfo, then report each
 * chunk through updateDownloadState. Every other method reads that LoadInfo, so it must be set
 * before any of them runs.
 */
package com.letv.adlib.managers.status.ad;

import android.content.Context;
import android.text.TextUtils;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.ad.DownloadHistory;
import com.letv.adlib.model.ad.LoadInfo;
import com.letv.adlib.model.utils.AdDownloadDao;
import com.letv.adlib.model.utils.FileUtils;
import com.letv.adlib.sdk.types.AdElementMime;

import java.util.Date;

/**
 * Tracks one download's progress and, once it is complete, writes the history and moves the
 * file into place.
 */
public class DownloadCallback implements IDownloadCallback {
    private static final String TAG = "downloading";
    /**
     * Running byte total, marked volatile so that reads see the latest sum; it is only changed
     * inside the synchronized block of updateDownloadState.
     */
    private volatile int completed = 0;
    private AdElementMime adElementMime;
    private Context context;
    private AdDownloadDao dao;
    private LoadInfo loadInfo;
    /**
     * Taken when the callback is created, so the logged duration counts from construction rather
     * than from the first chunk, in whole seconds by integer division.
     */
    private long startTime;

    public DownloadCallback(Context context, AdElementMime mAdElementMime) {
        this.context = context;
        if (this.context != null) {
            dao = new AdDownloadDao(this.context);
        }
        adElementMime = mAdElementMime;
        startTime = System.currentTimeMillis();
    }

    @Override
    public  void init(LoadInfo loadInfo) {
        this.loadInfo = loadInfo;
    }

    @Override
    public  void updateLoadInfo(LoadInfo loadInfo) {
        this.loadInfo = loadInfo;
    }
    @Override
    public  void onComplate() {
        // The history keeps the byte total actually reached, which can be larger than fileSize
        // when the last chunk overshoots, together with the fixed tag "boot".
        DownloadHistory mhistory = new DownloadHistory(loadInfo.getUrlstring(), completed, getAdId(), getOid(), getOiid(), new Date(), "boot", loadInfo.getLocalStorePath());
        dao.updateHistory(mhistory);
        // A null or empty temp path skips the move, leaving the local store path as it is.
        if (!TextUtils.isEmpty(loadInfo.getTempPath())) {
            FileUtils.fileMove(loadInfo.getTempPath(), loadInfo.getLocalStorePath());
        }
        ARKDebugManager.showArkDebugInfo(TAG, "下载完成，花费时间：" + (System.currentTimeMillis() - startTime) / 1000);
    }

    @Override
    public  boolean updateDownloadState(int loaded) {
        synchronized (this) {
            // Example: with fileSize 1000 and chunks of 400, 400 and 300, the totals are 400, 800
            // and 1100, so the third call completes and returns true.
            completed = completed + loaded;
            ARKDebugManager.showArkDebugInfo(TAG, "当前下载：" + completed + ",url=" + loadInfo.getUrlstring());
            /* 根据下载的进度来更新，下载量达到文件大小时才认为完成。 */
            // A download counts as done only once every byte of fileSize has been reported, so the
            // file is never moved while its tail is still missing.
            if (completed >= loadInfo.fileSize) {
                // Runs while holding this object's lock, so a concurrent chunk report waits until
                // the history write and the file move have finished.
                onComplate();
                return true;
            }
            return false;
        }
    }

    @Override
    public  DownloadHistory getHistory() {

        // Looks the row up by the download URL, the same URL that onComplate stores in the history
        // it writes.
        return dao.getHistory(loadInfo.getUrlstring());
    }

    private int getAdId() {
        if (adElementMime != null) {
            return 0;
        }
        return 0;
    }

    private int getOiid() {
        if (adElementMime != null) {
            return 0;
        }
        return 0;
    }

    private int getOid() {
        if (adElementMime != null) {
            return 0;
        }
        return 0;
    }

}
