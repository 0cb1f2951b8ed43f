/*
 * Downloads offline ad media files one after another on a single background thread, resuming
 * partly downloaded files from progress saved in a database. download() builds the batch from the
 * given list or from unfinished database entries, drops duplicate URLs and files already in
 * history, fetches each item's remote size and real URL, then starts DownloadThread. The thread
 * writes each file into a preallocated local file and saves progress periodically and on pause or
 * error. On completion it renames the file with a ".vad" suffix and moves its record into download
 * history. The static CUR_STATE is shared by callers, the thread and pauseAll(), which stops the
 * loop at the next buffer read.
 */
package com.letv.adlib.model.services;

import android.content.Context;
import android.text.TextUtils;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.managers.status.ad.IAdDownloadInformer;
import com.letv.adlib.managers.status.video.IVideoDownloadStatusInformer;
import com.letv.adlib.model.ad.DownloadHistory;
import com.letv.adlib.model.ad.DownloadInfo;
import com.letv.adlib.model.ad.RemoteFileInfo;
import com.letv.adlib.model.ad.common.AdInfoWrapper;
import com.letv.adlib.model.utils.AdDownloadDao;
import com.letv.adlib.model.utils.FileUtils;
import com.letv.adlib.sdk.jni.AdSdkApi;
import com.letv.adlib.sdk.types.AdElementOffline;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class OfflineAdMatrialDownloader {

	public final static int DOWNLOAD_INIT = -1;
	public final static int DOWNLOADING = 0;
	public final static int DOWNLOAD_PAUSE = 1;
	public final static int DOWNLOAD_RESUME = 2;
	public final static int DOWNLOAD_COMPLATED = 3;
	public final static int DOWNLOAD_BUFFER = 4 * 1024;
	public final static int DOWNLAOD_WRITEDB_BUFFER = 40 * 1024;

	/**
	 * Volatile so the download loop sees a pause set from another thread on its next check;
	 * download() refuses to start while this is DOWNLOADING, and the thread sets it back to
	 * DOWNLOAD_INIT when its loop ends.
	 */
	public static volatile int CUR_STATE = DOWNLOAD_INIT;
	private DownloadThread downloadThread;

	/**
	 * Holds the list passed to the last download() call, which may be null; getUnRepeatAdList
	 * removes items from this same list object in place.
	 */
	private List<AdElementOffline> mAdList;

	private static OfflineAdMatrialDownloader _instance = null;

	/**
	 * Lazily created singleton; the method lock makes concurrent first calls share one instance.
	 */
	public static synchronized OfflineAdMatrialDownloader getInstance() {
		if (null == _instance) {
			_instance = new OfflineAdMatrialDownloader();
		}
		return _instance;
	}

	/**
	 * Only raises the pause flag; the thread notices it after its next buffer write, saving
	 * progress first, or before starting its next item.
	 */
	public void pauseAll() {
		if (downloadThread != null) {
			downloadThread.pauseDownload();
		}
	}

	private Context mContext;

	/**
	 * Runs download() off the caller's thread because it does network size lookups; if the stored
	 * list is null, download() rebuilds the batch from the saved unfinished entries.
	 */
	public void resumeAll(Context context) {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				download(context, mAdList, null);
			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * Scans up to 100 history entries, skips those of type "boot", and for each material the SDK
	 * reports as no longer in use deletes both its history record and its progress record.
	 */
	public void queryOffAdIsInUsed(Context context) {
		if (context == null) {
			return;
		}
		AdDownloadDao mDownloadDao = new AdDownloadDao(context);
		List<DownloadHistory> list = mDownloadDao.getTopNHisotryList(100);
		if (list == null || list.size() <= 0) {
			return;
		}
		for (DownloadHistory item : list) {
			if ("boot".equals(item.getType())) {
				continue;
			}
			if (!AdSdkApi.isMaterialInUsed(item.getShortUrl())) {
				ARKDebugManager.showArkErrorInfo("downloading:delete file :"
						+ item.getStoredPath());
				mDownloadDao.deleteHistory(item.getStoredPath(),
						item.getShortUrl());
				mDownloadDao.delete(item.getShortUrl());
			}
		}
	}

	public synchronized AdInfoWrapper download(Context context,
			List<AdElementOffline> mAdList, IAdDownloadInformer informer) {
		// Only one batch runs at a time; the check and set below run under the lock, so a second
		// call while downloading returns null rather than a wrapper.
		if (CUR_STATE == DOWNLOADING) {
			ARKDebugManager.showArkErrorInfo("is downloading...");
			return null;
		}
		this.mAdList = mAdList;
		CUR_STATE = DOWNLOADING;
		AdDownloadDao mDownloadDao = new AdDownloadDao(context);
		AdInfoWrapper infoWrapper = new AdInfoWrapper();
		mContext = context;
		// With no list given, the batch is rebuilt from progress records; only entries whose
		// partial file still exists are kept, and the records of the others are deleted.
		if (mAdList == null) {
			List<DownloadInfo> infoList = mDownloadDao.getAllInfo();
			if (infoList != null && infoList.size() > 0) {
				mAdList = new ArrayList<AdElementOffline>();
			}
			for (DownloadInfo item : infoList) {
				AdElementOffline eleItem = new AdElementOffline();
				eleItem.adSize = item.getEndPos();
				eleItem.mediaFileUrl = item.getUrl();
				eleItem.localPath = CommonAdDataService.getStorePath(mContext)
						+ eleItem.getShortPath();
				if (FileUtils.fileExists(eleItem.localPath)) {
					mAdList.add(eleItem);
				} else {
					mDownloadDao.delete(eleItem.getShortPath());
				}
				ARKDebugManager.showArkErrorInfo("has xx download no complete "
						+ item.getUrl() + "." + item.getShortUrl());
			}
		}
		// Duplicates are removed before sizing, so each URL is queried and downloaded only once.
		mAdList = getUnRepeatAdList(mAdList, mDownloadDao);
		if (mAdList != null && mAdList.size() > 0) {
			int totalSize = 0;
			infoWrapper.adCount = mAdList.size();
			for (AdElementOffline item : mAdList) {
				try {
					// Sizes are summed into totalSize, which the thread compares with its running
					// byte total to decide that the batch is done; e.g. files of 300 KB and 200 KB
					// give 500 KB, while items of zero or unknown size add nothing and are skipped
					// by the thread.
					RemoteFileInfo fileInfo = FileUtils.getRemoteFileInfo(item.mediaFileUrl);
					item.adSize = fileInfo.fileSize;
					item.realPath = fileInfo.realUrl;
					if (item.adSize > 0) {
						totalSize += item.adSize;
					} else {
						item.adSize = 0;
					}
				} catch (IOException e) {
					// Without its remote info the item has no usable URL, so it is skipped like
					// an item of unknown size instead of failing and pausing the batch.
					item.adSize = 0;
					e.printStackTrace();
				}
			}
			infoWrapper.totalSize = totalSize;
			// Of these callbacks only pause and resume act: pause asks CommonAdDataService to
			// pause everything, resume sets the state to DOWNLOAD_RESUME, which is not
			// DOWNLOADING, so a new download() call is accepted.
			infoWrapper.informer = new IVideoDownloadStatusInformer() {

				@Override
				public void onDownloadStart() {
					ARKDebugManager.showArkErrorInfo("onDownloadStart");
				}

				@Override
				public void onDownloadPause() {
					ARKDebugManager.showArkErrorInfo("onDownloadPause");
					CommonAdDataService.pauseAdDownloadAll();

				}

				@Override
				public void onDownloadResume() {
					CUR_STATE = DOWNLOAD_RESUME;
					ARKDebugManager.showArkErrorInfo("onDownloadResume");

				}

				@Override
				public void onDownloadDeleted() {
					ARKDebugManager.showArkErrorInfo("onDownloadDeleted");

				}

				@Override
				public void onDownloadCompleted() {
					ARKDebugManager.showArkErrorInfo("onDownloadCompleted");

				}

				@Override
				public void onDownloadError() {
					ARKDebugManager.showArkErrorInfo("onDownloadError");

				}
			};

			downloadThread = new DownloadThread(mAdList, informer, infoWrapper,
					mDownloadDao);
			downloadThread.start();
		} else {
			// Nothing to fetch, so the state is reset and a later call is not refused.
			CUR_STATE = DOWNLOAD_INIT;
		}
		return infoWrapper;
	}

	/**
	 * Removes entries in place; the i-- after each removal keeps the index on the item that
	 * shifted into the freed slot. Example: for [A, B, A], at i=2 the second A is already in the
	 * set, is removed, i drops to 1, and the loop ends with [A, B]. Items whose history entry
	 * points to an existing file are dropped the same way.
	 */
	private List<AdElementOffline> getUnRepeatAdList(
			List<AdElementOffline> mAdList, AdDownloadDao mDownloadDao) {
		if (mAdList == null || mAdList.size() == 0) {
			return mAdList;
		}
		HashSet<String> uniqueUrlList = new HashSet<String>();
		for (int i = 0; i < mAdList.size(); i++) {
			AdElementOffline item = mAdList.get(i);
			if (uniqueUrlList.contains(item.mediaFileUrl)) {
				ARKDebugManager.showArkErrorInfo("this url has repeat "
						+ item.getShortPath() + "##" + item.mediaFileUrl);
				mAdList.remove(item);
				i--;
			} else {
				uniqueUrlList.add(item.mediaFileUrl);
				DownloadHistory history = mDownloadDao
						.getHistoryByShortUrl(item.getShortPath());
				if (history != null
						&& FileUtils.fileExists(history.getStoredPath())) {
					ARKDebugManager.showArkErrorInfo("this url has downloaded "
							+ item.getShortPath() + "##" + item.mediaFileUrl);
					mAdList.remove(item);
					i--;
				}
			}
		}
		return mAdList;
	}

	/**
	 * completeSize, startPos, hasDownloadBefore, mDownloadInfoItem and curAdItem describe the
	 * current item and are reset per item in run(); totalCompleteSize accumulates over the whole
	 * batch.
	 */
	public class DownloadThread extends Thread {

		private List<AdElementOffline> mAdList;
		private IAdDownloadInformer mInformer;
		private AdInfoWrapper mAdInfoWrapper;

		private long totalCompleteSize = 0;
		private long completeSize = 0;
		private long startPos = 0;
		private AdDownloadDao mDownloadDao;
		private DownloadInfo mDownloadInfoItem;
		private boolean hasDownloadBefore = false;
		private AdElementOffline curAdItem;
		private long startTs = 0;

		public DownloadThread(List<AdElementOffline> mAdList,
				IAdDownloadInformer inf, AdInfoWrapper infoWrapper,
				AdDownloadDao mDownloadDao) {
			// A no-op informer lets downloadFile report progress without null checks.
			if (inf == null) {
				inf = new IAdDownloadInformer() {

					@Override
					public void downloadProcess(long finishedLength,
							long totalLength, long costTs) {

					}
				};
			}
			this.mInformer = inf;
			this.mAdInfoWrapper = infoWrapper;
			this.mDownloadDao = mDownloadDao;
			this.mAdList = mAdList;
			startTs = new Date().getTime();
		}

		@Override
		public void run() {
			super.run();
			if (mAdList == null || mAdList.size() == 0) {
				CUR_STATE = DOWNLOAD_INIT;
				return;
			}

			for (AdElementOffline adItem : mAdList) {
				try {
					if (adItem.adSize <= 0) {
						continue;
					}
					if (CUR_STATE == DOWNLOAD_PAUSE) {
						break;
					}
					curAdItem = adItem;
					mDownloadInfoItem = mDownloadDao.getInfo(adItem
							.getShortPath());
					// Fresh start when there is no progress record or its file is gone: a new
					// record begins at 0 and the file is preallocated if absent; otherwise the
					// download resumes from the saved size in the saved path. hasDownloadBefore
					// later decides whether progress is inserted or updated.
					if (mDownloadInfoItem == null
							|| !FileUtils.fileExists(mDownloadInfoItem
									.getLocalPath())) {
						adItem.localPath = CommonAdDataService
								.getStorePath(mContext)
								+ adItem.getShortPath();
						mDownloadInfoItem = new DownloadInfo(adItem.uniqueId,
								0, adItem.adSize, adItem.adSize,
								adItem.mediaFileUrl,
								adItem.getShortPath(), adItem.localPath);
						hasDownloadBefore = false;
						startPos = 0;
						if (!FileUtils.fileExists(adItem.localPath)) {
							createTempFile(adItem);
						}
					} else {
						adItem.localPath = mDownloadInfoItem.getLocalPath();
						hasDownloadBefore = true;
						startPos = mDownloadInfoItem.getCompeleteSize();
					}

					completeSize = startPos;
					// Resumed bytes count toward the batch total, so an item resumed at 120 KB
					// adds 120 KB before any read.
					totalCompleteSize += completeSize;
					downloadFile(adItem);
				} catch (IOException e) {
					// A failure here saves progress and marks the batch paused, so the next item
					// with a size breaks out of the loop.
					recordDownloadInfo();
					CUR_STATE = DOWNLOAD_PAUSE;
					e.printStackTrace();
				}
			}
			// Whether the loop ended by pause or completion, the state returns to DOWNLOAD_INIT so
			// download() or resumeAll() can start again.
			CUR_STATE = DOWNLOAD_INIT;

		}

		public void pauseDownload() {
			CUR_STATE = DOWNLOAD_PAUSE;
		}

		/**
		 * The first call for a fresh item inserts its record at the current size and flips
		 * hasDownloadBefore, so later calls update it by short path.
		 */
		private void recordDownloadInfo() {
			ARKDebugManager.showArkErrorInfo("downloading hasDownloadBefore "
					+ hasDownloadBefore);
			if (hasDownloadBefore) {
				if (curAdItem != null) {
					ARKDebugManager.showArkErrorInfo("downloading:update "
							+ completeSize);
					mDownloadDao.updataInfo(completeSize,
							curAdItem.getShortPath());
				}
			} else {
				ARKDebugManager.showArkErrorInfo("downloading:insert at "
						+ completeSize);
				mDownloadInfoItem.setCompeleteSize(completeSize);
				mDownloadDao.saveInfo(mDownloadInfoItem);
				hasDownloadBefore = true;
			}
		}

		private void downloadFile(AdElementOffline ad) {
			startTs = System.currentTimeMillis();
			if (ad == null || TextUtils.isEmpty(ad.localPath)) {
				mInformer.downloadProcess(totalCompleteSize,
						mAdInfoWrapper.totalSize,
						System.currentTimeMillis() - startTs);
				ARKDebugManager.showArkErrorInfo("居然本地为空了，好奇怪哦！");
				return;
			}
			HttpURLConnection con = null;
			RandomAccessFile threadfile = null;
			InputStream inStream = null;
			try {
				URL url = new URL(ad.realPath);
				con = (HttpURLConnection) url.openConnection();
				con.setConnectTimeout(5 * 1000);
				con.setRequestMethod("GET");
				// The Range request starts at the saved offset, and the seek below puts the file
				// position at the same offset, so resumed bytes land in place.
				if (startPos > 0) {
					con.setRequestProperty("Range", "bytes=" + startPos + "-"
							+ ad.adSize);
					ARKDebugManager
							.showArkErrorInfo("downloading:has down before so begin from "
									+ startPos);
				}
				// Mode "rwd" makes each write sync file content to storage before returning.
				threadfile = new RandomAccessFile(ad.localPath, "rwd");
				threadfile.seek(startPos);
				inStream = con.getInputStream();
				byte[] buffer = new byte[DOWNLOAD_BUFFER];
				int offset = -1;
				long costTs;
				while ((offset = inStream.read(buffer)) != -1) {
					threadfile.write(buffer, 0, offset);
					completeSize += offset;
					totalCompleteSize += offset;
					costTs = new Date().getTime() - startTs;

					mInformer.downloadProcess(totalCompleteSize,
							mAdInfoWrapper.totalSize, costTs);
					ARKDebugManager.log("process", "cur size:" + completeSize
							+ ",,,," + "total:" + totalCompleteSize + ",,,,"
							+ "in fact :" + mAdInfoWrapper.totalSize);
					// Progress is saved before returning so a later run resumes at this exact
					// offset.
					if (CUR_STATE == DOWNLOAD_PAUSE) {
						recordDownloadInfo();
						return;
					}
					// Persist progress to the database each time a read crosses a 40 KB boundary
					if (completeSize / DOWNLAOD_WRITEDB_BUFFER != (completeSize - offset) / DOWNLAOD_WRITEDB_BUFFER) {
						// Example: a read taking completeSize from 38 KB to 42 KB gives quotients
						// 1 and 0, so progress is saved; from 42 KB to 46 KB both are 1, so it is
						// not.
						recordDownloadInfo();
					}
				}
				// A finished item is renamed with the ".vad" suffix and recorded in history, which
				// getUnRepeatAdList consults, and its progress record is deleted.
				if (completeSize >= ad.adSize) {
					ARKDebugManager
							.showArkErrorInfo(ad.toString()
									+ " already download complated!");
					FileUtils.fileMove(ad.localPath, ad.localPath
							+ ".vad");
					ad.localPath = ad.localPath
							+ ".vad";
					recordDownloadHistory(ad);
					mDownloadDao.delete(ad.getShortPath());
				}
				// Batch completion is judged by bytes received against the summed remote sizes,
				// not by item count.
				if (totalCompleteSize >= mAdInfoWrapper.totalSize) {
					onFinished(ad);
				}
			} catch (Exception e) {
				// Any failure, including HTTP errors, saves progress and pauses the batch, so
				// run() stops at its next item with a size.
				recordDownloadInfo();
				CUR_STATE = DOWNLOAD_PAUSE;
				e.printStackTrace();
			} finally {
				try {
					if (inStream != null) {
						inStream.close();
					}
					assert threadfile != null;
					if (!con.equals(null)) {
						con.disconnect();
					}
					threadfile.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Clears this thread's list and the outer context; the for-each in run() already holds its
		 * iterator, so the loop itself is unaffected.
		 */
		private void onFinished(AdElementOffline adItem) {
			CUR_STATE = DOWNLOAD_COMPLATED;
			mAdList = null;
			mContext = null;
			ARKDebugManager.showArkErrorInfo("already download complated!");

		}

		private void recordDownloadHistory(AdElementOffline ad) {
			mDownloadDao.recordHistory(buildDownloadHistoryBean(ad));

		}

		/**
		 * Entries are typed "preroll" with the current time; queryOffAdIsInUsed skips only "boot"
		 * entries, so these can be cleaned up there.
		 */
		private DownloadHistory buildDownloadHistoryBean(AdElementOffline ad) {
			return new DownloadHistory(ad.mediaFileUrl, ad.adSize,
					parseInt(ad.adId), parseInt(ad.oid),
					parseInt(ad.oiid), new Date(), "preroll",
					ad.localPath, ad.getShortPath());
		}

		/**
		 * Empty or non-numeric ids become 0 instead of throwing, e.g. "12a" gives 0.
		 */
		private int parseInt(String no) {
			if (TextUtils.isEmpty(no)) {
				return 0;
			} else {
				try {
					return Integer.parseInt(no);
				} catch (NumberFormatException e) {
					return 0;
				}
			}
		}

		/**
		 * 创建一个与服务器端大小相同的文件
		 * 
		 * @throws IOException
		 */
		private void createTempFile(AdElementOffline adItem) throws IOException {
			if (adItem == null) {
				return;
			}
			ARKDebugManager.showArkErrorInfo(adItem.toString());
			File file = new File(adItem.localPath);
			if (file.exists())
				file.delete();
			// Any old file is deleted first so stale content is dropped, then the new one is
			// preallocated to the remote size so seeks and writes at any offset fall inside it.
			RandomAccessFile tmpFile = new RandomAccessFile(file, "rwd");
			tmpFile.setLength(adItem.adSize);
			tmpFile.close();
			// The chmod process is awaited and then destroyed, which closes its streams; its result
			// is not checked.
			String[] cmd = { "chmod", "666", file.getAbsolutePath() };
			ProcessBuilder builder = new ProcessBuilder(cmd);
			Process process = builder.start();
			try {
				process.waitFor();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			process.destroy();
		}
	}

}
