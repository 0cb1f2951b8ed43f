/*
 * Lists what happens when a viewer clicks an ad; converters set one of these per item.
 */
package com.letv.adlib.model.ad.types;

/**
 * 广告点击后的展示方式
 */
public enum AdClickShowType {
	NoAction,
	ExternalWebBrowser,
	InternalWebView,
	EnterVideoPlayer,
	EnterLivePlayer
}
