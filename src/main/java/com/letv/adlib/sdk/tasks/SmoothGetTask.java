/*
 * Fetches a JSON update config, decides whether a newer native SDK applies to this client version,
 * downloads it as a zip, unzips it next to the destination and verifies its MD5. The constructor
 * copies the Intent extras into static fields, and start runs GetSdkConfTask. That task's
 * onPostExecute sets sdkURL, sdkChecksum and remoteSdk, then calls doGetSdk. doGetSdk consults a
 * .status file through needToDownload and, when needed, runs GetSdkTask. GetSdkTask writes the
 * archive to tmpPath, records a DownloadStatus, unzips it and checks the result. Because these
 * fields are static, every instance shares them, and the values from the most recently constructed
 * task are the ones both inner tasks read.
 */
package com.letv.adlib.sdk.tasks;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.services.CommonAdDataService;
import com.letv.adlib.sdk.jni.AdSdkApi;
import com.letv.adlib.sdk.types.DownloadStatus;
import com.letv.adlib.sdk.utils.CommonUtility;
import com.letv.adlib.sdk.utils.FileCache;
import com.letv.adlib.sdk.utils.LetvSimpleAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class SmoothGetTask {
    public static final String TAG = "SmoothGetTask";
    private static String confURL = "";
    private static String sdkURL = "";
    private static String sdkChecksum = "";

    /**
     * The status file sits in the same directory as the temp archive; its path is built in
     * doGetSdk.
     */
    private static String statusName = ".status";
    private static String statusPath = "";
    private static String tmpPath = "";
    private static String destPath = "";

    private static int clientVersion = 0;
    /**
     * Set from the config's sdk field, saved in DownloadStatus and compared against it in
     * needToDownload.
     */
    private static int remoteSdk = 0;

    private FileCache fileCache = new FileCache();
    private Context context = CommonAdDataService.getApplicationContext();

    public SmoothGetTask(Intent intent) {
        if (null != intent) {
            try {
                confURL = intent.getStringExtra("confURL");
                clientVersion = intent.getIntExtra("clientVersion", 0);
                tmpPath = intent.getStringExtra("tmpPath");
                destPath = intent.getStringExtra("destPath");
                ARKDebugManager.showArkDebugInfo(TAG, "confURL - " + confURL + " clientVersion - " + clientVersion + "\ntmpPath - " + tmpPath + "\ndestPath - " + destPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void start() {
        ARKDebugManager.showArkDebugInfo(TAG, "start");
        // This runs only the config step; the download is chained from that step's onPostExecute.
        new GetSdkConfTask(context).start();
    }

    /**
     * get the JSON update config and decide which sdk url to download
     */
    class GetSdkConfTask extends LetvSimpleAsyncTask<String> {

        public GetSdkConfTask(Context context) {
            super(context);
        }

        public void onPreExecute() {
        }

        /**
         * Returns an empty string when confURL is empty or the fetch fails, and onPostExecute then
         * does nothing.
         */
        public String doInBackground() {
            String result = "";
            try {
                if (!TextUtils.isEmpty(confURL)) {
                    result = new String(CommonUtility.read(CommonUtility.getWebDataStream(confURL)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        public void onPostExecute(String result) {
            if (!TextUtils.isEmpty(result)) {
                try {
                    ARKDebugManager.showArkDebugInfo(TAG, "result - " + result);
                    // sdkURL is reset first so that an older value cannot start a download when
                    // this config does not call for one.
                    sdkURL = "";
                    JSONObject json = new JSONObject(result);
                    int remoteApk = json.optInt("apk");
                    remoteSdk = json.optInt("sdk");
                    // A missing apk or sdk key reads as 0 through optInt, so a config without
                    // either key never triggers an update.
                    if (remoteApk > 0 && remoteSdk > 0) {
                        // Example: with except set to 120;130 and clientVersion 130, the exception
                        // branch runs and reads the object stored under key 130.
                        String[] apkExceptions = json.optString("except").split(";");
                        boolean isException = false;
                        for (int i = 0; i < apkExceptions.length; i++) {
                            if (String.valueOf(clientVersion).equals(apkExceptions[i])) {
                                isException = true;
                                break;
                            }
                        }
                        if (isException) {
                            JSONObject exception = json.optJSONObject(String.valueOf(clientVersion));
                            // A listed client version uses only its own sdk, url and checksum
                            // values and skips the apk minimum check.
                            if (exception != null && Integer.parseInt(AdSdkApi.AdSdkGetSdkVerNo()) < exception.optInt("sdk")) {
                                sdkURL = exception.optString("url").trim();
                                sdkChecksum = exception.optString("checksum").trim();
                            }
                        } else {
                            // Example: apk 100 and sdk 5 with client 120 and local SDK version 4
                            // selects the url, while client 90 selects nothing. A non-numeric
                            // local version throws, the exception is caught below and sdkURL stays
                            // empty.
                            if (clientVersion >= remoteApk && Integer.parseInt(AdSdkApi.AdSdkGetSdkVerNo()) < remoteSdk) {
                                sdkURL = json.optString("url").trim();
                                sdkChecksum = json.optString("checksum").trim();
                            }
                        }
                    }
                    ARKDebugManager.showArkDebugInfo(TAG, "LocalApp:" + clientVersion + " RemoteApp:" + remoteApk + " LocalSdk:" + AdSdkApi.AdSdkGetSdkVerNo() + " RemoteSdk:" + remoteSdk);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(sdkURL)) {
                    ARKDebugManager.showArkDebugInfo(TAG, "No need to update SDK");
                } else {
                    ARKDebugManager.showArkDebugInfo(TAG, "Need to update SDK, sdkUrl is " + sdkURL);
                    doGetSdk();
                }
            }
        }
    }

    /**
     * need to download
     *
     * @param statusFile download status file
     * @param so         downloaded sdk library
     * @return true if the sdk has to be downloaded
     */
    private boolean needToDownload(File statusFile, File so) {
        /*
         * status file is missing
         */
        if (null == statusFile || !statusFile.exists()) {
            return true;
        }
        /*
         * lib is not exist
         */
        if (null == so || !so.exists()) {
            return true;
        }
        DownloadStatus status = null;
        try {
            status = (DownloadStatus) fileCache.getObject(statusFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            // A status file that cannot be read is deleted, so the next check treats the download
            // as not yet done.
            if (statusFile.exists()) {
                statusFile.delete();
            }
        }
        /*
         * status is empty
         */
        if (null == status) {
            return true;
        }
        ARKDebugManager.showArkDebugInfo(TAG, "status - " + status.getStatus());
        ARKDebugManager.showArkDebugInfo(TAG, "status.getSdkVersion() - " + status.getSdkVersion());
        try {
            String destCheckSum = CommonUtility.MD5Helper(so);
            String statusCheckSum = status.getChecksum();
            ARKDebugManager.showArkDebugInfo(TAG, "destCheckSum - " + destCheckSum + " destFile - " + so.getAbsolutePath());
            ARKDebugManager.showArkDebugInfo(TAG, "statusCheckSum - " + statusCheckSum);
            /*
             * download not finished, sdk version differs from remote or checksum differs
             */
            if (status.getStatus() != 1 || status.getSdkVersion() != remoteSdk || !destCheckSum.equals(statusCheckSum)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    private boolean matchesChecksum(File file, String checksum) {
        // With an empty checksum the result is false, so GetSdkTask deletes any library it
        // unzipped.
        if (TextUtils.isEmpty(checksum)) {
            return false;
        }
        try {
            // The comparison ignores case, so upper- and lower-case hex digests both match.
            return checksum.equalsIgnoreCase(CommonUtility.MD5Helper(file));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void doGetSdk() {
        if (!TextUtils.isEmpty(tmpPath) && !TextUtils.isEmpty(destPath)) {
            File tmpFile = new File(tmpPath);
            if (tmpFile == null || TextUtils.isEmpty(sdkURL)) {
                return;
            }
            // The status file lives in the temp archive's parent directory, which SmoothUpdate
            // sets to the update directory.
            statusPath = tmpFile.getParent() + File.separator + statusName;
            File statusFile = new File(statusPath);
            File so = new File(destPath);
            if (!needToDownload(statusFile, so)) {
                ARKDebugManager.showArkDebugInfo(TAG, "Already downloaded successfully - " + destPath);
            } else {
                ARKDebugManager.showArkDebugInfo(TAG, "Start to download SDK file - " + sdkURL);
                // The old status is removed before downloading, so a download that stops partway
                // cannot be taken for a finished one.
                fileCache.deleteObject(statusPath);
                new GetSdkTask(context, sdkURL, tmpPath, destPath).start();
            }
        }
    }

    /**
     * download the sdk archive and unzip it next to the destination
     */
    class GetSdkTask extends LetvSimpleAsyncTask<String> {
        private String _url;
        private String _tmpPath;
        private String _destPath;

        public GetSdkTask(Context context, String url, String tmpPath, String destPath) {
            super(context);
            _url = url;
            _tmpPath = tmpPath;
            _destPath = destPath;
        }

        public void onPreExecute() {
        }

        public String doInBackground() {
            if (!TextUtils.isEmpty(_url) && !TextUtils.isEmpty(_tmpPath) && !TextUtils.isEmpty(_destPath)) {
                FileOutputStream fo = null;
                InputStream inStream = null;
                try {
                    File _tmpFile = new File(_tmpPath);
                    // Missing parent directories are created before the empty temp file.
                    if (!_tmpFile.exists()) {
                        if (!_tmpFile.getParentFile().exists()) {
                            _tmpFile.getParentFile().mkdirs();
                        }
                        _tmpFile.createNewFile();
                    }
                    if (_tmpFile.exists()) {
                        fo = new FileOutputStream(_tmpFile);
                        inStream = CommonUtility.getWebDataStream(_url);
                        // The stream is copied in 1 KB chunks straight into the temp file.
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = inStream.read(buffer)) != -1) {
                            fo.write(buffer, 0, len);
                        }
                        inStream.close();
                        fo.close();
                        // The recorded checksum is the expected checksum of the unzipped library,
                        // which needToDownload later compares with the MD5 of destPath.
                        DownloadStatus status = new DownloadStatus(1, remoteSdk, sdkChecksum);
                        fileCache.saveObject(status, statusPath);
                        ARKDebugManager.showArkDebugInfo(TAG, "SDK download successfully");
                        return _tmpPath;
                    }
                } catch (Exception e) {
                    ARKDebugManager.showArkDebugInfo(TAG, "SDK download failed");
                    e.printStackTrace();
                } finally {
                    try {
                        if (inStream != null) {
                            inStream.close();
                        }
                        if (fo != null) {
                            fo.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // An empty result tells onPostExecute to skip unzipping and only remove the temp file.
            return "";
        }

        /**
         * result is the downloaded archive's path, or "" when the download failed; a failed
         * download leaves the installed library as it is.
         */
        public void onPostExecute(String result) {
            if (!TextUtils.isEmpty(result)) {
                try {
                    String destDir = new File(_destPath).getParent();
                    // The archive is extracted into destPath's directory; afterwards only the file
                    // at destPath is checked.
                    CommonUtility.unzipFile(_tmpPath, destDir);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                File so = new File(_destPath);
                // If nothing was extracted to destPath, this check is skipped and the status saved
                // in doInBackground stays.
                if (so.exists() && !matchesChecksum(so, sdkChecksum)) {
                    ARKDebugManager.showArkDebugInfo(TAG, "SDK checksum mismatch - " + _destPath);
                    so.delete();
                    // The status is removed along with the rejected library, so needToDownload
                    // asks for a fresh download next time.
                    fileCache.deleteObject(statusPath);
                }
            }
            // The temp archive is deleted whether or not the download succeeded.
            File tmpFile = new File(_tmpPath);
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }
    }
}
