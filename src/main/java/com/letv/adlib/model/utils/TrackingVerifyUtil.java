/*
 * Computes a short check value for a tracking request by joining five fields into one string and
 * running a table-driven checksum over it. Both public methods build the same concatenation and
 * hand it to genCRC, which folds in each character one nibble at a time against the lookup table.
 * The result is a lower-case hex string.
 */
package com.letv.adlib.model.utils;

import com.letv.adlib.model.request.TrackingReqArkInfo;

public class TrackingVerifyUtil {
	// 校验值计算使用的查找表
	private static int crc_table[] = new int[] { 61888, 62024, 21822, 44648,
			51027, 25193, 39449, 32749, 45072, 19780, 27911, 40640, 22412,
			47959, 2033, 15647, 26948, 7977, 333, 52810, 2229, 28457, 56115,
			3222, 7819, 8261, 37040, 26479, 46017, 37654, 52255, 36436, 49642,
			26018, 41611, 57969, 22529, 40087, 25454, 12785, 50531, 1739, 4421,
			44187, 14573, 60124, 48843, 50551, 63571, 18928, 9702, 31935,
			37924, 53689, 43138, 29106, 22299, 17913, 22765, 17733, 13233,
			54102, 63095, 54790, 45315, 4283, 52320, 21487, 24719, 23499,
			25688, 43296, 18522, 46226, 54051, 23750, 63855, 40050, 23830,
			13909, 53473, 35269, 6541, 59749, 45495, 7225, 26512, 17657, 28777,
			4159, 17208, 50565, 48334, 33575, 10897, 26141, 42425, 51911, 4632,
			28267, 27030, 57778, 15356, 31158, 14774, 53522, 27342, 33231,
			29241, 52365, 12102, 5400, 40637, 7989, 51774, 31639, 1064, 46043,
			38691, 42315, 25171, 2606, 94, 25879, 50273, 48389, 61059, 63334,
			38144, 34805, 17489, 9758, 21488, 31104, 40127, 47832, 19575, 8379,
			62899, 64770, 6327, 15962, 35087, 34000, 41978, 50244, 40758,
			57390, 20080, 51537, 61759, 31722, 57084, 25726, 3693, 42772,
			41971, 46086, 30626, 46885, 37383, 847, 38119, 23229, 59572, 58742,
			40006, 20034, 62943, 57283, 50816, 54485, 36496, 28963, 5481,
			23375, 51432, 3135, 18675, 20557, 968, 55963, 47914, 45119, 25284,
			1646, 34994, 1493, 10573, 32670, 64131, 45013, 56896, 57534, 26361,
			47505, 26941, 31536, 886, 43364, 32112, 18014, 13600, 60378, 12717,
			60596, 9862, 56041, 44055, 39986, 37168, 28168, 55209, 30733, 5480,
			6034, 17485, 56710, 63417, 33557, 9848, 39651, 64250, 14639, 63835,
			38963, 7906, 39909, 7971, 10158, 40564, 25844, 3305, 50258, 28353,
			42316, 44088, 44477, 1500, 42481, 45659, 44289, 10989, 54239,
			19915, 42407, 19391, 1463, 50295, 60742, 8528, 50215, 445, 89,
			39965, 42071 };

	public static String genCRCStr(TrackingReqArkInfo arkInfo) {
		String rt = arkInfo.rt;
		final String oid = arkInfo.oid;
		final String im = arkInfo.im;
		final String t = arkInfo.t;
		final String data = arkInfo.data;

		// Fields are joined in the order rt, oid, im, t, data with no separator, so reordering
		// them changes the result, and a null field contributes the text "null".
		final String theString = rt + oid + im + t + data;
		return genCRC(theString);
	}
	
	public static String genCRCStr(String rt, String oid, String im,String ts, String data) {
		final String theString = rt + oid + im + ts + data;
		return genCRC(theString);
	}

	private static String genCRC(String theString) {
		int crc = 0;
		int tableIndex = 0;
		// Empty input skips the loop and returns "0". Only the low 8 bits of each char affect the
		// result.
		final int stringLength = theString.length();
		for (int i = 0; i < stringLength; i++) {
			final int ch = theString.charAt(i);
			// 低4位与字符低4位组合成表索引
			tableIndex = (crc & 0x000F) | ((ch & 0x0F) << 4);
			// With crc 0 and ch 'A' (0x41), the index is 0 | (0x1 << 4) = 16.
			crc = (crc >> 4) ^ crc_table[tableIndex];
			// 低4位与字符高4位组合成表索引
			tableIndex = (crc & 0x000F) | (ch & 0xF0);
			crc = (crc >> 4) ^ crc_table[tableIndex];
		}
		// toHexString drops leading zeros, so the result has one to four hex digits.
		return Integer.toHexString(crc);
	}
}
