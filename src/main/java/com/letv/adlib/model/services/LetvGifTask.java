/*
 * Pooled per-download state shared by the manager, its runnable and the main-thread handler. The
 * constructor creates the runnable once; each reuse calls initializeDownloaderTask to bind
 * manager, url, view, listener and the url's lock, and recycle clears the per-download fields.
 * State reports are forwarded to the manager, and cache reads and writes go to the manager's cache
 * by url.
 */
package com.letv.adlib.model.services;

import android.view.View;

import java.util.concurrent.locks.ReentrantLock;

public class LetvGifTask implements LetvGifDownloadRunnable.TaskRunnableDownloadMethods {

    private Runnable mDownloadRunnable;

    private GifLoadingListener mGifLoadingListener;

    private byte[] mBuffer;

    private View mView;

    private String mURL;

    private LetvGifDownloadManager mGifManager;

    /**
     * Read directly by the runnable; recycle leaves it, and the next initialize replaces it.
     */
    ReentrantLock loadFromUrlLock;

    LetvGifTask() {
        mDownloadRunnable = new LetvGifDownloadRunnable(this);
    }

    void initializeDownloaderTask(LetvGifDownloadManager gifDownloadManager,
                                  View view, String url, GifLoadingListener listener) {
        mGifManager = gifDownloadManager;
        mURL = url;
        mView = view;
        mGifLoadingListener = listener;
        // An equal url yields the same lock, so tasks for one gif download one after another.
        loadFromUrlLock = mGifManager.getLockForUrl(url);
    }

    private interface IGifLoadingListener {
        public void onLoadingStarted(String imageUri, View view);

        public void onLoadingFailed(String imageUri, View view);

        public void onLoadingComplete(String imageUri, View view, byte[] bytes);
    }

    /**
     * Empty defaults let callers override only the callbacks they need.
     */
    public static abstract class GifLoadingListener implements IGifLoadingListener {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, byte[] bytes) {

        }
    }

    public void setByteBuffer(byte[] imageBuffer) {
        mBuffer = imageBuffer;
    }

    public byte[] getByteBuffer() {
        return mBuffer;
    }

    public String getURL() {
        return mURL;
    }

    public GifLoadingListener getGifLoadingListener() {
        return mGifLoadingListener;
    }

    /**
     * Called by the manager's recycleTask after a final state; manager, runnable and lock stay
     * set.
     */
    void recycle() {
        mView = null;
        mBuffer = null;
        mURL = null;
        mGifLoadingListener = null;
    }

    Runnable getDownloadRunnable() {
        return mDownloadRunnable;
    }

    public View getView() {
        if (null != mView) {
            return mView;
        }
        return null;
    }

    @Override
    public void handleDownloadState(int state) {
        mGifManager.handleState(state, this);
    }

    void storeData(String key, byte[] bytes) {
        // Size is counted in bytes, so adding an entry may evict older gifs.
        mGifManager.mGifCache.put(key, bytes);
    }

    byte[] getDataByUrl(String url) {
        return  mGifManager.mGifCache.get(url);
    }

}
