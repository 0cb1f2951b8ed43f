/*
 * Downloads gif bytes on a two-thread pool and reports progress to a listener on the main thread.
 * startDownload answers from a byte-sized LRU cache when it can; otherwise it takes a recycled
 * task from a queue (or makes one), binds it to the url, view and listener, and runs the task's
 * runnable on the pool. Worker threads report states through handleState, which posts a Message
 * carrying the state and task. The main-thread handler calls the matching listener method and, on
 * failure or completion, clears the task and returns it to the queue. A per-url lock map makes
 * tasks for the same url take turns.
 */
package com.letv.adlib.model.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;
import android.view.View;

import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public class LetvGifDownloadManager {

    static final int HTTP_STATE_FAILED = -1;
    static final int HTTP_STATE_STARTED = 0;
    static final int HTTP_STATE_COMPLETED = 1;

    // gif file cache size
    private static final int GIF_CACHE_SIZE = 10 * 1024 * 1024;

    /**
     * Created when the class loads, so the main-looper handler is built at that moment.
     */
    private static LetvGifDownloadManager sInstance = new LetvGifDownloadManager();

    /**
     * Idle tasks kept for reuse; poll returns null when the queue is empty, and offer never blocks
     * because the queue is unbounded.
     */
    private final Queue<LetvGifTask> mGifTaskWorkQueue;

    // A managed pool of background download threads
    private Executor mFixedThreadPoolExecutor;

    /**
     * At most two downloads run at once; further runnables wait in the executor's queue.
     */
    private static final int THREAD_POOL_MAX_SIZE = 2;

    /**
     * Maps url to gif bytes. The runnable also reads its maxSize to cap any single download.
     */
    public final LruCache<String, byte[]> mGifCache;

    /**
     * Bound to the main looper, so listener callbacks from background downloads run on the UI
     * thread.
     */
    private Handler mHandler;

    // One lock per url, so the same gif is not downloaded twice at once
    private final Map<String, ReentrantLock> uriLocks = new WeakHashMap<String, ReentrantLock>();

    /**
     * Gives the same lock for an equal url while the weak-keyed map still holds that entry.
     */
    ReentrantLock getLockForUrl(String url) {
        ReentrantLock lock = uriLocks.get(url);
        if (lock == null) {
            lock = new ReentrantLock();
            uriLocks.put(url, lock);
        }
        return lock;
    }

    public static LetvGifDownloadManager getInstance() {
        return sInstance;
    }

    private LetvGifDownloadManager() {
        mGifTaskWorkQueue = new LinkedBlockingQueue<LetvGifTask>();
        mFixedThreadPoolExecutor = Executors.newFixedThreadPool(THREAD_POOL_MAX_SIZE);

        // sizeOf counts bytes, so the capacity is 10 * 1024 * 1024 = 10,485,760 bytes of gif data
        // in total.
        mGifCache = new LruCache<String, byte[]>(GIF_CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, byte[] value) {
                return value.length;
            }
        };

        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                int state = inputMessage.what;
                // Messages whose obj is not a task are ignored.
                if (inputMessage.obj instanceof LetvGifTask) {
                    LetvGifTask gifDownloadTask = (LetvGifTask)inputMessage.obj;
                    LetvGifTask.GifLoadingListener listener = gifDownloadTask.getGifLoadingListener();
                    if (null != listener) {
                        switch (state) {
                        // These constants share the values -1, 0 and 1 with the manager's own.
                        case LetvGifDownloadRunnable.HTTP_STATE_FAILED:
                            listener.onLoadingFailed(gifDownloadTask.getURL(), gifDownloadTask.getView());
                            recycleTask(gifDownloadTask);
                            break;

                        case LetvGifDownloadRunnable.HTTP_STATE_COMPLETED:
                            listener.onLoadingComplete(gifDownloadTask.getURL(), gifDownloadTask.getView(), gifDownloadTask.getByteBuffer());
                            recycleTask(gifDownloadTask);
                            break;

                        // STARTED and any unknown state only notify; the task is still running, so
                        // it is not recycled. Recycling happens only inside the non-null listener
                        // branch.
                        case LetvGifDownloadRunnable.HTTP_STATE_STARTED:
                        default:
                            listener.onLoadingStarted(gifDownloadTask.getURL(), gifDownloadTask.getView());
                            break;
                        }
                    }
                }
            }
        };
    }

    /**
     * Called from pool threads; obtainMessage stores the state in what and the task in obj.
     */
    public void handleState(int state, LetvGifTask downloadTask) {
        Message completeMessage = mHandler.obtainMessage(state, downloadTask);
        mHandler.sendMessage(completeMessage);
    }

    /**
     * On a cache hit onLoadingComplete runs at once on the caller's thread, with no
     * onLoadingStarted, and the listener must be non-null on that path.
     */
    public void startDownload(String url, View view, LetvGifTask.GifLoadingListener listener) {
        byte[] bytes = sInstance.mGifCache.get(url);
        if (null == bytes) {
            LetvGifTask gifDownloadTask = sInstance.mGifTaskWorkQueue.poll();
            if (null == gifDownloadTask) {
                gifDownloadTask = new LetvGifTask();
            }
            // Must come before execute, because the runnable reads the task's url and lock.
            gifDownloadTask.initializeDownloaderTask(sInstance, view, url, listener);
            sInstance.mFixedThreadPoolExecutor.execute(gifDownloadTask.getDownloadRunnable());
        } else {
            listener.onLoadingComplete(url, view, bytes);
        }
    }

    /**
     * Clearing first means a queued task no longer holds the view, listener or bytes.
     */
    void recycleTask(LetvGifTask downloadTask) {
        downloadTask.recycle();
        mGifTaskWorkQueue.offer(downloadTask);
    }

}
