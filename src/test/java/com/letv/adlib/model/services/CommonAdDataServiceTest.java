/*
 * Runs CommonAdDataService against the servers and checks what it sends. It covers debug
 * endpoints, the ad request and its success report, each refusal reason, error codes for failures,
 * third-party ads fetched from a DSP, and debug log upload. setUp maps the preroll stub to the ad
 * server, resets the SDK singletons and initialises with both flags off. tearDown waits briefly
 * and then stops the servers. Checks match URL fragments in the recorded requests.
 */
package com.letv.adlib.model.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;

import com.letv.adlib.HostApp;
import com.letv.adlib.model.ad.common.AdInfo;
import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.ad.types.AdClickShowType;
import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.types.LetvVideoAdZoneType;
import com.letv.adlib.model.ad.vast.LinearAd;
import com.letv.adlib.model.exceptions.RequestArkException;
import com.letv.adlib.model.request.AdReqParam;
import com.letv.adlib.model.request.SimpleAdReqParams;
import com.letv.adlib.model.video.MobileAppClientInfo;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class CommonAdDataServiceTest {

	private static final String AD_SERVER = "ark.video.example/s?";

	private StandInServers servers;
	private Application app;
	private CommonAdDataService ads;

	@Before
	public void setUp() throws Exception {
		servers = HostApp.servers();
		HostApp.resetSdk();
		app = RuntimeEnvironment.getApplication();
		ads = new CommonAdDataService();
		ads.initAd(app, false, false);
	}

	@After
	public void tearDown() throws Exception {
		servers.awaitQuiet(200);
		servers.stop();
	}

	private ArrayList<CommonAdItem> preroll(MobileAppClientInfo client) {
		return ads.getAdData(HostApp.request(client, LetvVideoAdZoneType.PREROLL));
	}

	@Test
	public void debugSendsEveryRequestToTheDebugEndpoints() throws Exception {
		// Reset again because setUp already initialised without debug; true as the second argument
		// then sends ad requests and reports to the debug hosts.
		HostApp.resetSdk();
		servers.answer("test.ark.video.example/s", 200, HostApp.read("stubs/preroll.json"));
		ads.initAd(app, true, false);

		assertEquals(2, preroll(HostApp.client(app)).size());
		assertNotNull(servers.await(3000, "http://dev.dc.video.example/va/?act=ac"));
		// Exactly one request reached the debug ad server, and none reached the normal one.
		assertTrue(servers.requests("http://test.ark.video.example/s?ark=201").size() == 1);
		assertTrue(servers.requests("http://" + AD_SERVER).isEmpty());
	}

	@Test
	public void prerollGivesItemsCachesThePolicyAndReportsSuccess() throws Exception {
		AdInfo info = ads.getAdWithInformer(HostApp.request(HostApp.client(app), LetvVideoAdZoneType.PREROLL));

		assertNotNull(info.informer);
		assertEquals(2, info.adList.size());
		CommonAdItem first = info.adList.get(0);
		assertTrue(first.mediaFileUrl.startsWith("http://g3.video.example/ad/one.mp4?platid=5&"));
		assertTrue(first.mediaFileUrl.contains("&splatid=10000"));
		assertEquals(15, first.duration);
		assertEquals(AdClickShowType.InternalWebView, first.clickShowType);
		assertEquals(AdClickShowType.EnterVideoPlayer, info.adList.get(1).clickShowType);
		assertEquals("301", info.adList.get(1).specialAdInfo.pid);
		// index is the item's 0-based position in the list.
		assertEquals(1, info.adList.get(1).index);

		StandInServers.Request request = servers.requests(AD_SERVER).get(0);
		// The request has ark 201, ct=2 (CuePointType.PreRoll), n=1 (PolicyType.Need), res=json,
		// and v built from the pv value 6.2.
		assertTrue(request.url.contains("ark=201&ct=2&n=1&res=json&v=android_6.2&cuid=lc012345678900000000000000000000&vid=1001"));
		// The success report joins the items' order item ids and durations with underscores, and
		// carries ry=1 and ia=0.
		assertNotNull(servers.await(3000, "act=ac", "ry=1", "ia=0", "oiid=oi1_oi2", "dur=15_20"));

		// An activity as the context in landscape makes the pause request carry cis=7002.
		RuntimeEnvironment.setQualifiers("+land");
		MobileAppClientInfo pauseClient = HostApp.client(Robolectric.buildActivity(Activity.class).setup().get());
		ads.getAdData(HostApp.request(pauseClient, LetvVideoAdZoneType.PAUSE));
		assertEquals(1, servers.requests(AD_SERVER, "cis=7002").size());
	}

	@Test
	public void refusalsAreReportedWithTheirCodeAndRequestNoAd() throws Exception {
		// Each case pairs a refusal with the ia code it must be reported with. Every refusal must
		// return null and leave the ad request count unchanged.
		String[][] cases = {{"vip", "1"}, {"hot", "105"}, {"push", "103"}, {"qr", "106"}, {"pause", "101"},
				{"portrait", "100"}};
		for (String[] refusal : cases) {
			MobileAppClientInfo client = HostApp.client(app);
			LetvVideoAdZoneType zone = LetvVideoAdZoneType.PREROLL;
			if (refusal[0].equals("vip")) {
				client.isVIP = true;
			} else if (refusal[0].equals("hot")) {
				client.isHotVideo = true;
			} else if (refusal[0].equals("push")) {
				client.isFromPush = true;
			} else if (refusal[0].equals("qr")) {
				client.isFromQRCode = true;
				// The QR refusal needs htime; the next test shows that without it ads still load.
				client.dynamicParams.put("htime", "1765584000");
			} else if (refusal[0].equals("pause")) {
				// A pause request with the application as the context is reported as 101.
				zone = LetvVideoAdZoneType.PAUSE;
			} else {
				// A preroll first, then a pause request from a portrait activity, is reported as
				// 100.
				preroll(HostApp.client(app));
				client = HostApp.client(Robolectric.buildActivity(Activity.class).setup().get());
				zone = LetvVideoAdZoneType.PAUSE;
			}
			// Counted before the call, so the equality below proves that no ad request was made.
			int adRequests = servers.requests(AD_SERVER).size();
			assertNull(refusal[0], ads.getAdData(HostApp.request(client, zone)));
			assertNotNull(refusal[0], servers.await(3000, "act=ac", "ry=0", "&ia=" + refusal[1] + "&"));
			assertEquals(refusal[0], adRequests, servers.requests(AD_SERVER).size());
		}
	}

	@Test
	public void qrCodeWithoutHtimeStillLoadsAds() {
		MobileAppClientInfo client = HostApp.client(app);
		client.isFromQRCode = true;
		assertEquals(2, preroll(client).size());
	}

	@Test
	public void newUserWithin24HoursIsReported() throws Exception {
		servers.answer("ark.video.example/s", 200,
				"{\"ip\":\"127.0.0.1\",\"area_id\":\"1\",\"code\":\"110001;\",\"version\":\"3.0\",\"stime\":\"1765584000\"}");
		assertTrue(preroll(HostApp.client(app)).isEmpty());
		assertNotNull(servers.await(3000, "act=ac", "&ia=104&"));
	}

	@Test
	public void offlineAdNeedsWifi() {
		SimpleAdReqParams params = HostApp.request(HostApp.client(app), LetvVideoAdZoneType.PREROLL);
		// The test environment has no WiFi, so the offline request returns null without contacting
		// the ad server.
		params.isOfflineAd = true;
		assertNull(ads.getAdData(params));
		assertTrue(servers.requests(AD_SERVER).isEmpty());
	}

	@Test
	public void adServerFailuresAreReportedWithTheirErrorCode() throws Exception {
		// A 404 is reported as err=450 and an HTML body as err=453; both return null.
		servers.answer("ark.video.example/s", 404, "");
		assertNull(preroll(HostApp.client(app)));
		assertNotNull(servers.await(3000, "act=ac", "&err=450&"));

		servers.answer("ark.video.example/s", 200, "<html>not json</html>");
		assertNull(preroll(HostApp.client(app)));
		assertNotNull(servers.await(3000, "act=ac", "&err=453&"));
	}

	@Test
	public void failedRequestsCloseTheirConnection() throws Exception {
		servers.answer("ark.video.example/s", 404, "");
		servers.answer("dsp.example/vast", 500, "");
		// The lower services are called directly to check that _httpClient is null once
		// RequestArkException is thrown.
		AdReqParam param = new AdReqParam();
		param.apiEndpoint = "http://" + AD_SERVER;
		param.ark = "201";
		param.ct = CuePointType.PreRoll;
		param.simpreReqParmas = HostApp.request(HostApp.client(app), LetvVideoAdZoneType.PREROLL);
		AdDataService service = new AdDataService();
		try {
			service.getAdData(param);
			fail();
		} catch (RequestArkException e) {
			assertNull(service._httpClient);
		}
		AdDataXmlService dsp = new AdDataXmlService();
		try {
			dsp.getThirdPartyAdData("http://dsp.example/vast?slot=1", "201");
			fail();
		} catch (RequestArkException e) {
			assertNull(dsp._httpClient);
		}
	}

	private String hpgAnswer() throws Exception {
		// Replaces the first ad's media url in the stub's escaped parameters with an hpg_url,
		// which turns it into a third-party ad fetched from the DSP.
		return HostApp.read("stubs/preroll.json").replace(
				"\\\"url\\\":\\\"http://g3.video.example/ad/one.mp4?platid=5\\\"",
				"\\\"hpg_url\\\":\\\"http://dsp.example/vast?slot=1\\\"");
	}

	@Test
	public void thirdPartyPrerollTakesTheDspAd() throws Exception {
		servers.answer("ark.video.example/s", 200, hpgAnswer());
		servers.answer("dsp.example/vast", 200, HostApp.read("stubs/hpg.xml"));

		ArrayList<CommonAdItem> items = preroll(HostApp.client(app));

		assertEquals(2, items.size());
		CommonAdItem dsp = items.get(0);
		assertTrue(dsp.hasThirdAdData);
		assertTrue(dsp.mediaFileUrl.startsWith("http://g3.video.example/dsp/spot.mp4?"));
		assertEquals("http://landing.example/one", dsp.clickThrough);
		LinearAd linear = dsp.extraInfo.vastAdData.InLine.Creatives.get(0).Linear;
		// The DSP's trackers are merged in: seven tracking events end with its complete tracker,
		// its click tracker sits at index 1, and the impression comes from hpg.xml.
		assertEquals(7, linear.TrackingEvents.size());
		assertEquals("http://dsp.example/complete?id=1", linear.TrackingEvents.get(6).url);
		assertEquals("http://dsp.example/click?id=1", linear.VideoClicks.clickTrackings.get(1));
		assertEquals("http://dsp.example/imp?id=1", dsp.extraInfo.vastAdData.InLine.impressions.get(0).url);
		assertTrue(servers.requests("http://dsp.example/vast?slot=1&m1=").get(0).url.contains("&m_os=0&m_ip=127.0.0.1"));
	}

	@Test
	public void emptyThirdPartyAnswerDropsTheItem() throws Exception {
		// With no answer set for the DSP URL, the first item is dropped, also from adDatas, and
		// reported with ry=0.
		servers.answer("ark.video.example/s", 200, hpgAnswer());

		ArrayList<CommonAdItem> items = preroll(HostApp.client(app));

		assertEquals(1, items.size());
		assertEquals("oi2", items.get(0).extraInfo.order_item_id);
		assertEquals(1, items.get(0).extraInfo.vastAdData.vastInfo.adDatas.size());
		assertNotNull(servers.await(3000, "act=event", "ry=0", "oiid=oi1"));
	}

	@Test
	public void storedDebugLogsArePostedForTheId() throws Exception {
		preroll(HostApp.client(app));
		servers.await(3000, "act=ac");
		// Posts the logs kept from the preroll request to a path ending in the given id; the body
		// includes the ad request URL.
		ads.sendDebugLog("dev42");
		StandInServers.Request post = servers.await(3000, "ark.video.example/apsdbg/mb/and/dev42");
		assertEquals("POST", post.method);
		assertTrue(post.body.contains("Request Ad URL:http://ark.video.example/s?ark=201"));
	}
}
