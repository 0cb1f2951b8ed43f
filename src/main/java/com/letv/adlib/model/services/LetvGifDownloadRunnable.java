/*
 * Runs one gif download on a pool thread for the task it was built with. It reports STARTED, then
 * takes the url's shared lock, so a second task for the same url waits and then finds the bytes in
 * the cache instead of fetching again. On a miss it fetches with HTTP GET, reads either a known
 * content length exactly or an unknown length in growing chunks, both capped at the cache's max
 * size. It then stores the bytes in the task and cache and reports COMPLETED; an IOException leads
 * to a single FAILED report. Each state goes through the task to the manager.
 */
package com.letv.adlib.model.services;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.locks.ReentrantLock;

class LetvGifDownloadRunnable implements Runnable {

    private static final String TAG = "GifDownloadRunnable";

    // read length
    private static final int READ_SIZE = 4096;

    static final int HTTP_STATE_FAILED = -1;
    static final int HTTP_STATE_STARTED = 0;
    static final int HTTP_STATE_COMPLETED = 1;

    /**
     * What the runnable needs from its task; LetvGifTask implements it.
     */
    interface TaskRunnableDownloadMethods {
        byte[] getByteBuffer();

        void setByteBuffer(byte[] imageBuffer);

        void handleDownloadState(int state);

        String getURL();
    }

    /**
     * Tasks are pooled, so this runnable serves every download its task is reused for.
     */
    final LetvGifTask mGifTask;

    LetvGifDownloadRunnable(LetvGifTask downloadTask) {
        mGifTask = downloadTask;
    }

    private void downloadFile(String urlStr) {
        Log.d(TAG, "downloadFile urlStr=" + urlStr);
        // A null or empty url returns before any state report, so the listener gets no callback
        // and the task is not recycled.
        if (TextUtils.isEmpty(urlStr)) {
            Log.d(TAG, "downloadFile gif url is empty");
            return;
        }
        mGifTask.handleDownloadState(HTTP_STATE_STARTED);
        final ReentrantLock lock = mGifTask.loadFromUrlLock;
        // Only logs; lock() below still waits for the other download of this url.
        if (lock.isLocked()) {
            Log.d(TAG, "downloadFile the gif =" + urlStr + " is downloading please wait");
        }

        lock.lock();
        // Checked under the lock: a previous holder of this url's lock may already have cached the
        // bytes.
        byte[] bytes = mGifTask.getDataByUrl(urlStr);
        if (null != bytes) {
            // Unlock here because this return happens before the try, so the finally block will
            // not release the lock.
            lock.unlock();
            mGifTask.setByteBuffer(bytes);
            mGifTask.handleDownloadState(HTTP_STATE_COMPLETED);
            Log.d(TAG, "downloadFile the gif =" + urlStr + " has downloaded");
            return;
        }

        HttpURLConnection httpUrlConnection = null;
        InputStream is = null;
        byte[] byteBuffer = null;
        try{
            URL url = new URL(urlStr);
            httpUrlConnection = (HttpURLConnection)url.openConnection();
            httpUrlConnection.setConnectTimeout(5000);
            httpUrlConnection.setRequestMethod("GET");
            // -1 when the server sends no length, which selects the chunked branch below.
            int contentSize = httpUrlConnection.getContentLength();
            Log.d(TAG, "downloadFile gif file contentSize=" + contentSize);
            // a gif larger than the whole cache could not be kept in it
            int maxSize = LetvGifDownloadManager.getInstance().mGifCache.maxSize();
            // A declared 12 MiB body exceeds 10,485,760 and is rejected before the body is read.
            if (contentSize > maxSize) {
                throw new IOException("gif file exceeds " + maxSize + " bytes");
            }
            is = httpUrlConnection.getInputStream();
            if (contentSize < 0) {
                // unknown length: read in chunks, growing the buffer when full
                byte[] data = new byte[READ_SIZE];
                int pos = 0;
                int result = 0;
                int len = data.length;
                // The inner loop fills the current array; on end of stream the first pos bytes are
                // copied out. For a 10,000-byte body: 4096 fill, grow to 8192, fill, grow to
                // 12288, read 1808 more, then -1 gives pos 10000.
                out : while (true) {
                    while (len > 0) {
                        result = is.read(data, pos, len);
                        if (result < 0) {
                            byteBuffer = new byte[pos];
                            System.arraycopy(data, 0, byteBuffer, 0, pos);
                            break out;
                        }
                        pos += result;
                        len -= result;
                    }
                    // A full array that already reached the cap means the body is too large.
                    if (data.length >= maxSize) {
                        throw new IOException("gif file exceeds " + maxSize + " bytes");
                    }
                    // Growth is at most READ_SIZE and never past maxSize, so the last array is
                    // exactly maxSize; at 10,483,712 the step is 2048.
                    len = Math.min(READ_SIZE, maxSize - data.length);
                    byte[] newArray = new byte[len + data.length];
                    System.arraycopy(data, 0, newArray, 0, data.length);
                    data = newArray;
                }
            } else {
                // The buffer is sized exactly; if the stream ends before contentSize bytes arrive,
                // the download fails.
                byteBuffer = new byte[contentSize];
                int pos = 0;
                int len = contentSize;
                // read may return fewer bytes than requested, so it loops until len reaches zero.
                while(len > 0) {
                    int result = is.read(byteBuffer, pos, len);
                    if (result < 0) {
                        throw new IOException("result < 0");
                    }
                    pos += result;
                    len -= result;
                }
            }
            mGifTask.setByteBuffer(byteBuffer);
            // Cached while the lock is still held, so a task waiting on this url finds the bytes
            // once it acquires the lock.
            mGifTask.storeData(mGifTask.getURL(), mGifTask.getByteBuffer());
            mGifTask.handleDownloadState(HTTP_STATE_COMPLETED);
        }catch(IOException e){
            e.printStackTrace();
            // The failure is reported once, by the finally block below.
            byteBuffer = null;
        }finally{
            // Releases the lock on both success and failure paths of the try.
            lock.unlock();
            try {
                // A null buffer marks failure, whether from an exception or otherwise.
                if (null == byteBuffer) {
                    mGifTask.handleDownloadState(HTTP_STATE_FAILED);
                }
                if (is != null) {
                    is.close();
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        downloadFile(mGifTask.getURL());
    }
}
