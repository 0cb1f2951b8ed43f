/*
 * Kinds of ad creative; the converter test maps a png media file to BITMAP.
 */
package com.letv.adlib.model.ad.types;

/**
 * 广告素材类型
 */
public enum SimpleAdMediaType {
	PLAIN,
	BITMAP,
	VIDEO
}
