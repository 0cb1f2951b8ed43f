/*
 * Target of a special click: vid/pid for the video player, or a stream URL and code for the live
 * player.
 */
package com.letv.adlib.model.ad.common;

public class SpecialAdInfo {
	public String vid;
	public String pid;
	
	public String streamCode;
	public String streamURL;
}
