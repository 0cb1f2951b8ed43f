/*
 * Checks how ConfigurationUtil picks the ark for a request: built-in values chosen from the zone,
 * pcode, stream URL and cid, overridden by a remote config string that outlives an SDK reset and
 * is ignored when malformed. setUp resets the SDK and clears the ark_config preferences so no
 * remote config carries over between tests.
 */
package com.letv.adlib.model.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.letv.adlib.HostApp;
import com.letv.adlib.model.ad.types.LetvVideoAdZoneType;
import com.letv.adlib.model.request.SimpleAdReqParams;
import com.letv.adlib.model.services.CommonAdDataService;
import com.letv.adlib.model.video.MobileAppClientInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationUtilTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		HostApp.resetSdk();
		context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("ark_config", Context.MODE_PRIVATE).edit().clear().commit();
		ConfigurationUtil.getInstance().setContext(context);
	}

	/**
	 * Builds the request through HostApp for this client and zone and asks the shared
	 * ConfigurationUtil for its ark string.
	 */
	private String ark(MobileAppClientInfo info, LetvVideoAdZoneType zone) {
		SimpleAdReqParams params = HostApp.request(info, zone);
		return ConfigurationUtil.getInstance().getArkByQueryParam(params);
	}

	@Test
	public void remoteConfigChangesTheArkAndIsReplayedOnTheNextStart() throws Exception {
		MobileAppClientInfo info = HostApp.client(context);
		assertEquals("201", ark(info, LetvVideoAdZoneType.PREROLL));
		assertEquals("229", ark(info, LetvVideoAdZoneType.FOCUS));

		// In this config the c entry replaces the PREROLL ark and the f entry the FOCUS ark, as
		// the next two asserts show.
		new CommonAdDataService().initRemoteConfig("c,901;f,902");
		assertEquals("901", ark(info, LetvVideoAdZoneType.PREROLL));
		assertEquals("902", ark(info, LetvVideoAdZoneType.FOCUS));

		// After resetSdk and a fresh initAd the PREROLL ark is still 901, so the remote config was
		// kept and applied again at init.
		HostApp.resetSdk();
		new CommonAdDataService().initAd(context, false, false);
		assertEquals("901", ark(info, LetvVideoAdZoneType.PREROLL));
	}

	@Test
	public void builtInKeysFollowPcodeStreamAndCid() {
		MobileAppClientInfo info = HostApp.client(context);
		info.dynamicParams.put("pcode", "010111234");
		assertEquals("214", ark(info, LetvVideoAdZoneType.PREROLL));
		assertEquals("226", ark(info, LetvVideoAdZoneType.FOCUS));

		// A different pcode plus a stream URL carrying stream_id moves PREROLL to 264; dropping
		// the URL and setting cid gives 272.
		info.dynamicParams.put("pcode", "010110000");
		info.streamURL = "http://live.example/s?stream_id=9";
		assertEquals("264", ark(info, LetvVideoAdZoneType.PREROLL));

		info.streamURL = null;
		info.cid = "777";
		assertEquals("272", ark(info, LetvVideoAdZoneType.PREROLL));
	}

	@Test
	public void aMalformedRemoteConfigKeepsTheLastOne() {
		MobileAppClientInfo info = HostApp.client(context);
		new CommonAdDataService().initRemoteConfig("c,901");
		// The second string has an entry without a comma; the whole string is rejected, so PREROLL
		// keeps 901 rather than taking 905.
		new CommonAdDataService().initRemoteConfig("c,905;broken");
		assertEquals("901", ark(info, LetvVideoAdZoneType.PREROLL));
	}
}
