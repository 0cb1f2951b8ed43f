/*
 * Plain holder for attributes at the level of a whole ad response, not a single ad.
 */
package com.letv.adlib.model.ad.common;

/**
 * 响应为xml的属性实体
 */

public class CommonVASTInfo {
	public String area_id;
	public String code;//此参数为video作为状态吗
	public String ip;
	public String stime;
	public String version;
}
