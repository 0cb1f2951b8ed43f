/*
 * Tests combineUrl, which appends signed ark fields from an ArkModel to a tracking URL. model
 * fills the key map with fixed values and a chosen MUID. The result is parsed with Uri so that
 * each parameter can be checked.
 */
package com.letv.adlib.model.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import cn.com.mma.mobile.tracking.bean.ArkModel;

import com.letv.adlib.model.utils.TrackingVerifyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdTrackingServiceTest {

	private ArkModel model(String muid) {
		ArkModel model = new ArkModel();
		String[][] fields = {{"LE_RT", "1"}, {"ADID", "oi1"}, {"LE_IM", "1"}, {"MUID", muid},
				{"LE_PID", "zone1"}, {"LE_AREA", "110000"}, {"LE_ARK", "201"}, {"LE_UUID", "uuid-play-1"},
				{"MUDS", "ord1"}, {"LE_VID", "1001"}, {"LE_AID", "301"}, {"LE_CID", "1"}, {"LE_LC", "lc1"},
				{"LE_CT", "2"}, {"CID", "010110000"}, {"LE_SID", ""}};
		for (String[] field : fields) {
			model.arkKeyMap.put(field[0], field[1]);
		}
		return model;
	}

	@Test
	public void combineUrlAddsSignedArkFields() {
		// Set to 0 before the URL is built; t is then expected to be within 5 seconds of the local
		// clock in seconds.
		ArkModel.lastCSTimeSpan = 0;
		String url = AdTrackingService.combineUrl("http://track.example/imp?ad=1", model("abc"));

		Uri uri = Uri.parse(url);
		assertEquals("1", uri.getQueryParameter("ad"));
		assertEquals("1", uri.getQueryParameter("rt"));
		assertEquals("oi1", uri.getQueryParameter("oid"));
		// The MUID abc is padded on the right with zeros to 32 characters.
		assertEquals("abc" + "00000000000000000000000000000".substring(0, 29), uri.getQueryParameter("cuid"));
		// data joins LE_PID, LE_AREA, LE_ARK, LE_UUID, MUDS, LE_VID, LE_AID, LE_CID, LE_LC, LE_CT,
		// CID and LE_SID with commas; the empty LE_SID leaves the trailing comma.
		String data = "zone1,110000,201,uuid-play-1,ord1,1001,301,1,lc1,2,010110000,";
		assertEquals(data, uri.getQueryParameter("data"));
		String t = uri.getQueryParameter("t");
		assertTrue(Math.abs(Long.parseLong(t) - System.currentTimeMillis() / 1000) < 5);
		// s must equal genCRCStr over rt, oid, im, t and data, so changing any of them changes the
		// signature.
		assertEquals(TrackingVerifyUtil.genCRCStr("1", "oi1", "1", t, data), uri.getQueryParameter("s"));
	}

	@Test
	public void longCuidIsCutAndUrlWithoutQueryGetsOne() {
		String cuid = "0123456789012345678901234567890123456789";
		String url = AdTrackingService.combineUrl("http://track.example/imp", model(cuid));
		// A URL without a query gets ? followed first by rt.
		assertTrue(url.startsWith("http://track.example/imp?rt=1&"));
		// A 40-character MUID is cut to its first 32 characters.
		assertEquals(cuid.substring(0, 32), Uri.parse(url).getQueryParameter("cuid"));
	}
}
