/*
 * Drives AdStatusManager against the two preroll items and checks the tracking and statistics
 * requests it causes. setUp loads the items with a Player whose ad position the test sets. It then
 * waits for the ad request report, act=ac, before any test starts. Each test triggers play, click,
 * complete or load errors, then waits for a request whose URL holds the given fragments.
 */
package com.letv.adlib.managers.status.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;

import com.letv.adlib.HostApp;
import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.ad.types.LetvVideoAdZoneType;
import com.letv.adlib.model.ad.vast.Tracking;
import com.letv.adlib.model.services.AdTrackingService;
import com.letv.adlib.model.services.CommonAdDataService;
import com.letv.adlib.model.video.MobileAppClientInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AdStatusManagerTest {

	/**
	 * The 12-character lc value, padded with 20 zeros to the 32-character cuid that signed
	 * tracking URLs carry.
	 */
	private static final String SIGNED = "cuid=lc012345678900000000000000000000";

	/** The host's player: the ad's play position is set by the test. */
	static class Player implements IPlayerStatusDelegate {
		/**
		 * Volatile so that a position the test thread sets is seen by any other thread reading
		 * getAdCurrentTime; the steps below treat it as milliseconds.
		 */
		volatile int adMillis = 0;

		public Rect getPlayerRect() {
			return new Rect();
		}

		public int getVideoCurrentTime() {
			return 0;
		}

		public int getAdCurrentTime() {
			return adMillis;
		}

		public void pauseVideo() {
		}

		public void resumeVideo() {
		}
	}

	private StandInServers servers;
	private ArrayList<CommonAdItem> items;
	private final Player player = new Player();

	@Before
	public void setUp() throws Exception {
		servers = HostApp.servers();
		HostApp.resetSdk();
		Application app = RuntimeEnvironment.getApplication();
		CommonAdDataService ads = new CommonAdDataService();
		ads.initAd(app, false, false);
		MobileAppClientInfo client = HostApp.client(app);
		client.playerStatusDelegate = player;
		items = ads.getAdData(HostApp.request(client, LetvVideoAdZoneType.PREROLL));
		servers.await(3000, "act=ac");
	}

	@After
	public void tearDown() throws Exception {
		servers.awaitQuiet(200);
		servers.stop();
	}

	@Test
	public void playStartClickAndCompleteReachTheTrackersAndStats() throws Exception {
		CommonAdItem item = items.get(0);
		Tracking offsetEvent = new Tracking();
		offsetEvent.event = "progress";
		offsetEvent.offset = "10";
		offsetEvent.url = "http://track.example/at10?ad=1";
		// Adds a progress tracker at a 10 second offset to the first item's linear creative.
		item.extraInfo.vastAdData.InLine.Creatives.get(0).Linear.TrackingEvents.add(offsetEvent);
		AdStatusManager status = new AdStatusManager(item);

		status.onAdPlayStart();
		// The impression tracker gets rt=1 (Impression), the signed cuid and a signature s. Start
		// goes out with rt=4 (EventTracking), and its statistics event has id=1 and ry=1.
		assertNotNull(servers.await(3000, "track.example/imp?ad=1&rt=1&", SIGNED, "&s="));
		assertNotNull(servers.await(3000, "track.example/start?ad=1&rt=4&"));
		assertNotNull(servers.await(3000, "act=event", "oiid=oi1", "&id=1&", "ry=1"));

		// At 7500 ms into this 15 s ad the played fraction is 0.5, the midpoint; the test also
		// requires that the first-quartile tracker has not been requested.
		player.adMillis = 7500;
		assertNotNull(servers.await(3000, "track.example/mid?ad=1"));
		assertTrue(servers.requests("track.example/q1?ad=1").isEmpty());
		// 10000 ms reaches the progress event's 10 second offset.
		player.adMillis = 10000;
		assertNotNull(servers.await(3000, "track.example/at10?ad=1"));

		status.onAdClicked();
		// A click carries rt=3 (ClickTracking), and its statistics event has id=2.
		assertNotNull(servers.await(3000, "track.example/click?ad=1&rt=3&", SIGNED));
		assertNotNull(servers.await(3000, "act=event", "oiid=oi1", "&id=2&"));

		status.onAdPlayComplete();
		// Completion is an event tracker with rt=4, and its statistics event has id=3.
		assertNotNull(servers.await(3000, "track.example/complete?ad=1&rt=4&", SIGNED));
		assertNotNull(servers.await(3000, "act=event", "oiid=oi1", "&id=3&"));
	}

	@Test
	public void clickUrlIsTheSignedClickThrough() {
		String url = items.get(0).getClickUrl();
		// The click URL is the landing page with rt=2 (ClickThrough), oid, im and the cuid before
		// t; data is URL-encoded, so commas become %2C.
		assertTrue(url.startsWith("http://landing.example/one?rt=2&oid=oi1&im=1&" + SIGNED + "&t="));
		assertTrue(url.contains("&data=zone1%2C110000%2C201%2C"));
	}

	@Test
	public void loadErrorsAreReportedPerItem() throws Exception {
		items.get(0).combineErrorCode = "469";
		items.get(1).combineErrorCode = "470";
		// Each item carries its own combineErrorCode, so one report with err and ry=0 goes out per
		// item.
		new AdStatusManager().onAdLoadError(Arrays.asList(items.get(0), items.get(1)));
		assertNotNull(servers.await(3000, "act=event", "oiid=oi1", "&err=469&", "ry=0", "loc="));
		assertNotNull(servers.await(3000, "act=event", "oiid=oi2", "&err=470&", "ry=0"));
	}

	@Test
	public void failedTrackingIsReportedAsTrackError() throws Exception {
		servers.answer("track.example/gone", 404, "");
		CommonAdItem item = items.get(0);
		new AdTrackingService(item.extraInfo.vastAdData, item.extraInfo.clientInfo)
				.sendDcTracking("http://track.example/gone?ad=1", "Impression");
		// The 404 from the tracker is reported as act=traf with err=1404 and the URL-encoded
		// tracker URL in loc; id=1 matches Impression, the event name passed.
		assertNotNull(servers.await(3000, "dc.video.example/va/?act=traf", "&err=1404&", "&loc=http%3A%2F%2Ftrack.example%2Fgone%3Fad%3D1&", "&id=1&"));
	}
}
