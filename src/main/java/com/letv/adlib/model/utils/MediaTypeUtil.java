/*
 * Guesses a MIME type from substrings in a URL, checking them in a fixed order.
 */
package com.letv.adlib.model.utils;

/**
 * 
 * 资源类型判断
 */
public class MediaTypeUtil {

	public static String getResourceType(String url) {
		if (url == null)
			return "text/plain";

		// A URL that matches no pattern is treated as FLV video, while a null URL gives
		// text/plain.
		String result = "video/x-flv";
		String lowercaseURL = url.toLowerCase();
		// Checked first, so a URL containing both ".flv" and ".mp4" is treated as FLV.
		if (lowercaseURL.contains(".flv") || lowercaseURL.contains("letvextid=1")) {
			result = "video/x-flv";
		} else if (lowercaseURL.contains(".mp4") || lowercaseURL.contains(".f4v")) {
			result = "video/mp4";
		} else if (lowercaseURL.contains(".swf")) {
			result = "application/x-shockwave-flash";
		} else if (lowercaseURL.contains(".jpg") || lowercaseURL.contains(".jpeg")) {
			result = "image/jpeg";
		} else if (lowercaseURL.contains(".png")) {
			result = "image/png";
		} else if (lowercaseURL.contains(".gif")) {
			result = "image/gif";
		}

        return result;
	}

}
