/*
 * Tests the converters that turn ad answers into items: inline VAST XML, ad server JSON, JSON
 * stored for offline play, and TV poster JSON. Each call gets an AdReqParam whose ark value
 * becomes the items' arkId, unless stored JSON names its own ark. setUp resets the SDK singletons
 * and builds the shared client info.
 */
package com.letv.adlib.model.ad.converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.letv.adlib.HostApp;
import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.ad.tv.PosterAdItem;
import com.letv.adlib.model.ad.types.AdClickShowType;
import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.types.DSPType;
import com.letv.adlib.model.ad.types.SimpleAdMediaType;
import com.letv.adlib.model.parsers.VASTDataXmlParser;
import com.letv.adlib.model.request.AdReqParam;
import com.letv.adlib.model.request.SimpleAdReqParams;
import com.letv.adlib.model.video.MobileAppClientInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonAdDataConverterTest {

	private MobileAppClientInfo client;

	@Before
	public void setUp() throws Exception {
		HostApp.resetSdk();
		client = HostApp.client(RuntimeEnvironment.getApplication());
	}

	/**
	 * Only the ark value under test and the shared client info are set.
	 */
	private AdReqParam reqParam(String ark) {
		AdReqParam param = new AdReqParam();
		param.ark = ark;
		param.simpreReqParmas = new SimpleAdReqParams();
		param.simpreReqParmas.clientInfo = client;
		return param;
	}

	@Test
	public void xmlAdBecomesItemsAndTellsItsDsp() throws Exception {
		// Duration 10 gives duration 10, openType Browser gives ExternalWebBrowser, a png media
		// file gives BITMAP, and cuepoint_type 2 gives PreRoll.
		String xml = "<VAST ip=\"127.0.0.1\" area_id=\"1\"><Ad id=\"x1\" order_item_id=\"oi\" cuepoint_type=\"2\"><InLine>"
				+ "<AdSystem>ARK</AdSystem><Impression>http://track.example/i</Impression><Creatives><Creative id=\"c\">"
				+ "<Linear adzone_id=\"z\"><Duration>10</Duration><AdParameters>{{\"openType\":\"Browser\"}}</AdParameters>"
				+ "<VideoClicks><ClickThrough>http://landing.example/x</ClickThrough></VideoClicks>"
				+ "<MediaFiles><MediaFile type=\"image/png\">http://cdn.example/x.png</MediaFile></MediaFiles>"
				+ "</Linear></Creative></Creatives></InLine></Ad></VAST>";
		ArrayList<CommonAdItem> items = CommonAdDataConverter.convertWithXmlStrAndReqParam(xml, reqParam("301"));

		assertEquals(1, items.size());
		CommonAdItem item = items.get(0);
		assertEquals(10, item.duration);
		assertEquals("http://landing.example/x", item.clickThrough);
		assertEquals(AdClickShowType.ExternalWebBrowser, item.clickShowType);
		assertEquals(SimpleAdMediaType.BITMAP, item.mediaFileType);
		assertEquals("http://cdn.example/x.png", item.mediaFileUrl);
		assertEquals(CuePointType.PreRoll, item.getCuePointType());
		assertEquals("301", item.extraInfo.vastAdData.vastInfo.arkId);

		String hpg = HostApp.read("stubs/hpg.xml");
		// getDSPType reads the ad system from the stream: hpg.xml gives the platform with code 2,
		// this XML the one with code 1.
		assertEquals(DSPType.MIAOZHEN, VASTDataXmlParser.getDSPType(new ByteArrayInputStream(hpg.getBytes("UTF-8"))));
		assertEquals(DSPType.ARK, VASTDataXmlParser.getDSPType(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
	}

	@Test
	public void offlineJsonBecomesItemsWithClickTypesAndSpecialInfo() throws Exception {
		// One item's AdJSONStr is fed back as stored offline data, and it still yields both ads,
		// so it holds the whole answer.
		String stored = CommonAdDataConverter.convertWithJsonStrAndReqParam(
				HostApp.read("stubs/preroll.json"), reqParam("201")).get(0).AdJSONStr;
		ArrayList<CommonAdItem> items = CommonAdDataConverter.convertWithJSONStrAndClientInfo(stored, client);

		assertEquals(2, items.size());
		CommonAdItem first = items.get(0);
		assertEquals(AdClickShowType.InternalWebView, first.clickShowType);
		assertEquals("http://landing.example/one", first.clickThrough);
		assertEquals(15, first.duration);
		assertEquals("201", first.extraInfo.vastAdData.vastInfo.arkId);
		// Media URLs get platform parameters appended.
		assertTrue(first.mediaFileUrl.contains("platid=5"));
		assertTrue(first.mediaFileUrl.contains("&ostype=android"));

		CommonAdItem second = items.get(1);
		assertEquals(AdClickShowType.EnterVideoPlayer, second.clickShowType);
		assertEquals("2001", second.specialAdInfo.vid);
		assertEquals(20, second.duration);
		assertEquals("http://cdn.example/ad/two.mp4", second.mediaFileUrl);
	}

	@Test
	public void storedOfflineJsonKeepsTheServerArkAndAVideoIdAloneOpensThePlayer() throws Exception {
		// Adds a top-level ark of 233 and removes the escaped pid entry from the embedded ad
		// parameters.
		String json = HostApp.read("stubs/preroll.json").replace("\"ip\": ", "\"ark\": \"233\", \"ip\": ")
				.replace("\\\"pid\\\":\\\"301\\\",", "");
		ArrayList<CommonAdItem> items = CommonAdDataConverter.convertWithJSONStrAndClientInfo(json, client);
		// The second pass has no request to take an ark from, so arkId 233 can only come from the
		// stored JSON.
		ArrayList<CommonAdItem> again = CommonAdDataConverter.convertWithJSONStrAndClientInfo(items.get(0).AdJSONStr, client);

		assertEquals("233", again.get(0).extraInfo.vastAdData.vastInfo.arkId);
		CommonAdItem second = again.get(1);
		assertEquals(AdClickShowType.EnterVideoPlayer, second.clickShowType);
		assertEquals("2001", second.specialAdInfo.vid);
		// A video id alone is enough for EnterVideoPlayer; pid stays null.
		assertNull(second.specialAdInfo.pid);
	}

	@Test
	public void offlineJsonThatIsNotJsonGivesNull() {
		// Input that is not JSON gives null, not an empty list.
		assertNull(CommonAdDataConverter.convertWithJSONStrAndClientInfo("not json", client));
	}

	@Test
	public void posterJsonBecomesPosterItems() throws Exception {
		// The escaped AdParameters comes back unescaped as posterJsonStr, and arkId takes the
		// request's 160.
		ArrayList<PosterAdItem> posters = TVPosterConverter.convert(HostApp.POSTER_JSON, reqParam("160"));

		assertEquals(1, posters.size());
		assertEquals("p1", posters.get(0).id);
		assertEquals("pz", posters.get(0).adzone_id);
		assertEquals("{\"url\":\"http://cdn.example/p.jpg\"}", posters.get(0).posterJsonStr);
		assertEquals("160", posters.get(0).extraInfo.vastAdData.vastInfo.arkId);
	}
}
