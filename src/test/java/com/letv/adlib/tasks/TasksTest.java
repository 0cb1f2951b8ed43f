/*
 * Runs each ad-fetching task against StandInServers and checks what it posts to a Handler on the
 * main looper: the parsed item list, or null when a poster request has no client info. setUp
 * resets the SDK and initialises it for the test application; tearDown waits for traffic to stop
 * before shutting the server down.
 */
package com.letv.adlib.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.letv.adlib.HostApp;
import com.letv.adlib.apps.types.LetvAppsType;
import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.ad.tv.PosterAdItem;
import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.types.LetvVideoAdZoneType;
import com.letv.adlib.model.ad.types.TVAdZoneType;
import com.letv.adlib.model.request.AdReqParam;
import com.letv.adlib.model.request.SimpleAdReqParams;
import com.letv.adlib.model.services.CommonAdDataService;
import com.letv.adlib.model.video.CommonClientInfo;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

	private StandInServers servers;
	private Application app;
	private final AtomicReference<Message> delivered = new AtomicReference<Message>();
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		servers = HostApp.servers();
		HostApp.resetSdk();
		app = RuntimeEnvironment.getApplication();
		new CommonAdDataService().initAd(app, false, false);
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles a message once handleMessage returns, so a copy is kept for
				// the test thread to read.
				delivered.set(Message.obtain(msg));
			}
		};
	}

	@After
	public void tearDown() throws Exception {
		// Waits until 200 ms pass with no request, so requests still in flight from a task finish
		// before stop clears the proxy.
		servers.awaitQuiet(200);
		servers.stop();
	}

	/**
	 * Polls for up to 250 × 20 ms = 5 s, idling the main looper so the task's result message is
	 * handled; if nothing arrives, delivered is still null and reading obj throws.
	 */
	private Object awaitDelivery() throws InterruptedException {
		for (int i = 0; i < 250 && delivered.get() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return delivered.get().obj;
	}

	@Test
	public void appAdTaskDeliversItsItems() throws Exception {
		new GetAppAdDataTask(handler).execute(HostApp.request(HostApp.client(app), LetvVideoAdZoneType.PREROLL));
		assertEquals(2, ((ArrayList<?>) awaitDelivery()).size());
	}

	@Test
	public void adTaskDeliversItsItems() throws Exception {
		AdReqParam param = new AdReqParam();
		param.apiEndpoint = "http://ark.video.example/s?";
		param.ark = "201";
		param.ct = CuePointType.PreRoll;
		param.simpreReqParmas = HostApp.request(HostApp.client(app), LetvVideoAdZoneType.PREROLL);
		new GetAdDataTask(handler).execute(param);
		@SuppressWarnings("unchecked")
		ArrayList<CommonAdItem> items = (ArrayList<CommonAdItem>) awaitDelivery();
		assertEquals(2, items.size());
		// Exactly one request reached the ark endpoint, carrying ark 201 and ct=2 for the PreRoll
		// cue point in its query.
		assertEquals(1, servers.requests("ark.video.example/s?ark=201&ct=2").size());
	}

	@Test
	public void posterTaskDeliversPosters() throws Exception {
		// Gives the ark endpoint a poster JSON answer, so the task parses a poster list instead of
		// the default empty 200.
		servers.answer("ark.video.example/s", 200, HostApp.POSTER_JSON);
		CommonClientInfo tv = new CommonClientInfo();
		tv.appContext = app;
		tv.appType = LetvAppsType.TV;
		tv.deviceType = "X60";
		tv.pv = "3.1";
		tv.userUniqueId = "tv-user";
		SimpleAdReqParams params = new SimpleAdReqParams();
		params.clientInfo = tv;
		params.azType = TVAdZoneType.POSTER.value();
		new GetTVPosterAdTask(handler).execute(params);
		@SuppressWarnings("unchecked")
		ArrayList<PosterAdItem> posters = (ArrayList<PosterAdItem>) awaitDelivery();
		assertEquals("pz", posters.get(0).adzone_id);
		// The query carries ct=1 and v=TV_3.1, matching the TV app type and pv 3.1 set above.
		assertEquals(1, servers.requests("ark.video.example/s?", "ct=1", "v=TV_3.1").size());
	}

	@Test
	public void posterTaskWithoutClientInfoDeliversNullAndRequestsNothing() throws Exception {
		SimpleAdReqParams params = new SimpleAdReqParams();
		params.azType = TVAdZoneType.POSTER.value();
		new GetTVPosterAdTask(handler).execute(params);
		// The task posts a message whose obj is null rather than posting nothing, and the empty
		// request list shows it never reached the network.
		assertNull(awaitDelivery());
		assertTrue(servers.requests("ark.video.example/s?").isEmpty());
	}
}
