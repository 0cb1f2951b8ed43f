/*
 * Parses a JSON array of [start, end] pairs in seconds into hot points, then lazily reports the
 * latest end and earliest-ending point's start in milliseconds, caching each after one sort. Empty
 * input, a parse error or an empty array leaves hasData false, so both getters return 0.
 */
package com.letv.adlib.managers.status.avd;

import android.text.TextUtils;

import com.letv.adlib.managers.debugger.ARKDebugManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * 热点时间列表，解析后无序，在取最大/最小热点时排序
 */
public class AvdHotList {
	public AvdHotList(String hotlist) {
		resolveHotList(hotlist);
	}

	private void resolveHotList(String hotlist) {
		if (TextUtils.isEmpty(hotlist))
			return;
		// Created before parsing so the size check after the try never sees null, even when
		// parsing throws.
		hotList = new ArrayList<HotPoint>();
		try {
			JSONArray jaArray = new JSONArray(hotlist);
			for (int j = 0; j < jaArray.length(); j++) {
				JSONArray coArray = jaArray.getJSONArray(j);
				// Each element must be an array with two ints, e.g. [5,12] gives start 5, end 12.
				HotPoint hPoint = new HotPoint(coArray.getInt(0), coArray.getInt(1));
				hotList.add(hPoint);
			}
			hasData = true;
		} catch (Exception e) {
			ARKDebugManager.showArkErrorInfo("avd解析热点数据出错", e);
			hasData = false;
		}

		if (hotList.size() == 0) {
			hasData = false;
		}
	}

	/**
	 * 获取最晚热点的结束时间（毫秒）
	 * 
	 * @return
	 */
	public int getMaxPoint() {
		// -1 means not yet computed; a cached value skips re-sorting.
		if (maxPoint != -1) {
			return maxPoint;
		}
		if (hasData && hotList.size() > 0) {
			Collections.sort(hotList);
			// Sorted by end ascending, so the last point ends latest; end 12 yields 12000.
			maxPoint = hotList.get(hotList.size() - 1).end * 1000;
			return maxPoint;
		}
		return 0;
	}

	public int getMinPoint() {

		if (minPoint != -1)
			return minPoint;

		if (hasData && hotList.size() > 0) {
			Collections.sort(hotList);
			// After sorting by end, this is the start of the earliest-ending point, in
			// milliseconds.
			minPoint = hotList.get(0).start * 1000;
			return minPoint;
		}
		return 0;
	}

	/**
	 * 单个热点的起止时间（秒），按结束时间排序
	 */
	private class HotPoint implements Comparable<HotPoint> {
		private int start;
		public int end;

		public HotPoint(int start, int end) {
			this.start = start;
			this.end = end;

		}

		@Override
		public int compareTo(HotPoint another) {
			if (another == null)
				return 1;
			// Start is ignored, so points with equal ends compare as equal.
			return end - another.end;
		}

	}

	private int maxPoint = -1;
	private int minPoint = -1;
	private List<HotPoint> hotList;
	public boolean hasData = false;
}
