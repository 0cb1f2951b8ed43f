/*
 * Checks how two response beans parse their JSON. VideoCombineBean turns comma lists into integer
 * lists, with -1 for an entry that is not a number, and keeps plain strings. An empty value gives
 * an empty list, while a missing key or non-JSON input gives null. AvdHotList reads pairs of
 * seconds and reports their extremes in milliseconds.
 */
package com.letv.adlib.model.ad.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.letv.adlib.managers.status.avd.AvdHotList;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseBeansTest {

	@Test
	public void videoCombineBeanReadsListsAndStrings() {
		VideoCombineBean bean = new VideoCombineBean(
				"{\"vs\":\"3,5,x\",\"ahs\":\"10\",\"muri\":\"http://cdn.example/v.m3u8\",\"m3u8\":\"#EXTM3U\",\"amt\":\"\"}");
		assertEquals(Arrays.asList(3, 5, -1), bean.vsResult);
		assertEquals(Arrays.asList(10), bean.ahsResult);
		assertEquals("http://cdn.example/v.m3u8", bean.url);
		assertEquals("#EXTM3U", bean.m3u8Data);
		assertTrue(bean.amtResult.isEmpty());
		assertNull(bean.atsResult);
		assertNull(new VideoCombineBean("not json").vsResult);
	}

	@Test
	public void avdHotListGivesEarliestAndLatestPoints() {
		AvdHotList list = new AvdHotList("[[40,95],[5,20],[60,70]]");
		assertTrue(list.hasData);
		// The largest value, 95, times 1000 gives 95000; the smallest, 5, gives 5000.
		assertEquals(95000, list.getMaxPoint());
		assertEquals(5000, list.getMinPoint());

		// A pair holding one number leaves the list without data, and the maximum is 0.
		AvdHotList broken = new AvdHotList("[[1]]");
		assertFalse(broken.hasData);
		assertEquals(0, broken.getMaxPoint());
	}
}
