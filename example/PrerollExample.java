/*
 * Runs the SDK the way a host app would and prints what happens. First the servers are set to
 * answer the ad server with stubs/preroll.json. Then the SDK is initialised and a preroll request
 * is built from client info, and the returned items are printed. Each item then goes through play
 * start, click and complete on its own AdStatusManager. Last, every request the SDK sent is
 * printed. The servers must be answering before initAd and the ad request, and they are stopped
 * only after the recorded requests have been read.
 */
import android.app.Application;

import com.letv.adlib.apps.types.LetvAppsType;
import com.letv.adlib.managers.status.ad.AdStatusManager;
import com.letv.adlib.model.ad.common.AdInfo;
import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.ad.types.LetvVideoAdZoneType;
import com.letv.adlib.model.request.SimpleAdReqParams;
import com.letv.adlib.model.services.CommonAdDataService;
import com.letv.adlib.model.video.MobileAppClientInfo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServers;

/** The host app's part: request preroll ads, play them, click one, and show what the SDK sent. */
@RunWith(RobolectricTestRunner.class)
public class PrerollExample {

	@Test
	public void run() throws Exception {
		StandInServers servers = StandInServers.start();
		// The path is relative, so it resolves against the working directory; the same stub gives
		// the tests their two preroll items.
		servers.answer("ark.video.example/s", 200, Files.readAllBytes(Paths.get("stubs/preroll.json")));
		Application app = RuntimeEnvironment.getApplication();

		CommonAdDataService ads = new CommonAdDataService();
		// Both flags are off; the debug test shows that true as the second argument sends requests
		// to the debug endpoints.
		ads.initAd(app, false, false);

		MobileAppClientInfo client = new MobileAppClientInfo();
		client.appContext = app;
		client.appType = LetvAppsType.LETV_VIDEO;
		client.vid = "1001";
		client.cid = "1";
		client.pid = "301";
		// These values reach the sent URLs; lc comes back as the cuid lc0123456789 padded with
		// zeros to 32 characters.
		client.dynamicParams = new HashMap<String, String>();
		client.dynamicParams.put("lc", "lc0123456789");
		client.dynamicParams.put("uuid", "uuid-play-1");
		client.dynamicParams.put("pv", "6.2");
		client.dynamicParams.put("pcode", "010110000");
		SimpleAdReqParams req = new SimpleAdReqParams();
		req.clientInfo = client;
		// azType takes the zone's string code, here preroll.
		req.azType = LetvVideoAdZoneType.PREROLL.value();

		// The result carries both the item list and an informer object.
		AdInfo info = ads.getAdWithInformer(req);
		System.out.println("\n== " + info.adList.size() + " ads, informer " + info.informer.getClass().getSimpleName());
		for (CommonAdItem item : info.adList) {
			System.out.println("media " + item.mediaFileUrl + ", " + item.duration + " s, click " + item.clickShowType
					+ ", click url " + item.getClickUrl());
		}
		// Each item gets a new AdStatusManager, and its calls follow playback order: start, click,
		// complete.
		for (CommonAdItem item : info.adList) {
			AdStatusManager status = new AdStatusManager(item);
			status.onAdPlayStart();
			status.onAdClicked();
			status.onAdPlayComplete();
		}
		// Gives reports fired by the status calls time to arrive before the requests are listed.
		servers.awaitQuiet(1500);

		System.out.println("\n== requests the SDK sent:");
		for (StandInServers.Request request : servers.requests()) {
			System.out.println(request);
		}
		servers.stop();
	}
}
