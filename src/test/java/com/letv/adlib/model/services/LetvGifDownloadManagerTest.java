/*
 * Checks that LetvGifDownloadManager fetches a GIF over HTTP, hands the bytes to the listener on
 * the main looper's thread and serves a repeated URL without a second request, and that a failed
 * download is reported exactly once without blocking the next one. Each test starts StandInServers
 * as the JVM's HTTP proxy, registers answers by host and path, then drives the main looper by hand
 * while polling, because the callbacks are posted there.
 */
package com.letv.adlib.model.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class LetvGifDownloadManagerTest {

	@Test
	public void gifIsDeliveredOnTheMainThreadThenServedFromTheCache() throws Exception {
		byte[] gif = {'G', 'I', 'F', '8', '9', 'a', 1, 2, 3};
		String url = "http://img.example/ads/spin.gif";
		StandInServers servers = StandInServers.start();
		servers.answer("img.example/ads/spin.gif", 200, gif);
		final AtomicReference<byte[]> bytes = new AtomicReference<byte[]>();
		final AtomicReference<Thread> thread = new AtomicReference<Thread>();
		LetvGifTask.GifLoadingListener listener = new LetvGifTask.GifLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, byte[] data) {
				bytes.set(data);
				thread.set(Thread.currentThread());
			}
		};
		try {
			LetvGifDownloadManager.getInstance().startDownload(url, null, listener);
			// Polls for at most 250 × 20 ms = 5 s, idling the main looper each round so a callback
			// posted to it gets to run.
			for (int i = 0; i < 250 && bytes.get() == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertArrayEquals(gif, bytes.get());
			assertSame(Looper.getMainLooper().getThread(), thread.get());

			// Clearing bytes and not idling the looper before the assert means a cached GIF has to
			// reach the listener before startDownload returns.
			bytes.set(null);
			LetvGifDownloadManager.getInstance().startDownload(url, null, listener);
			assertArrayEquals(gif, bytes.get());
			// A single recorded request for this URL shows the second call never went to the
			// network.
			assertEquals(1, servers.requests(url).size());
		} finally {
			// stop also clears the proxy properties, so later tests don't send traffic to a closed
			// port.
			servers.stop();
		}
	}

	@Test
	public void failedGifIsReportedOnceAndItsTaskServesTheNextGif() throws Exception {
		byte[] gif = {'G', 'I', 'F', '8', '9', 'a', 4, 5, 6};
		StandInServers servers = StandInServers.start();
		// An empty body goes out with no content length, so the download sees a bare 404.
		servers.answer("img.example/ads/gone.gif", 404, "");
		servers.answer("img.example/ads/next.gif", 200, gif);
		final AtomicInteger failures = new AtomicInteger();
		final AtomicReference<byte[]> bytes = new AtomicReference<byte[]>();
		LetvGifTask.GifLoadingListener listener = new LetvGifTask.GifLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view) {
				failures.incrementAndGet();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, byte[] data) {
				bytes.set(data);
			}
		};
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		try {
			LetvGifDownloadManager.getInstance().startDownload("http://img.example/ads/gone.gif", null, listener);
			for (int i = 0; i < 250 && failures.get() == 0; i++) {
				Thread.sleep(20);
				// Runs posted tasks one at a time and stops as soon as the failure arrives,
				// leaving anything queued after it for the next loop.
				while (failures.get() == 0 && !looper.isIdle()) {
					looper.runOneTask();
				}
			}
			assertEquals(1, failures.get());

			// The failed task goes back to the pool and serves this request.
			LetvGifDownloadManager.getInstance().startDownload("http://img.example/ads/next.gif", null, listener);
			for (int i = 0; i < 250 && bytes.get() == null; i++) {
				Thread.sleep(20);
				looper.idle();
			}
			assertArrayEquals(gif, bytes.get());
			// Still one failure after the second download shows the failed GIF was not reported
			// again while the next one loaded.
			assertEquals(1, failures.get());
		} finally {
			servers.stop();
		}
	}
}
