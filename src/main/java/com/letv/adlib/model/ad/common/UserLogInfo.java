package com.letv.adlib.model.ad.common;

import com.letv.adlib.model.ad.types.UserLogErrorType;
import com.letv.adlib.model.ad.types.UserLogType;

/**
 * Fields of one user log record; string values, astatus defaults to "0" and sys to "1".
 */
public class UserLogInfo {

	public UserLogErrorType logErrType; // 错误类型
	public UserLogType logType; // 用户日志类型
	public String dur_total; // 总时长
	public String dur; // 时长
	public String vid;
	public String pid;
	public String vlen; // 播放时长
	public String cid;
	public String mmsid;
	public String pv; // 播放计数隐藏
	public String ch; // 渠道
	public String atype; // 注入形式
	public String py; // 全屏状态
	public String lc;
	public String ref; // 来路（视频modelId）
	public String cur_url; // 当前页地址
	public String loc;
	public String err; // 错误码
	public String ord; // 定单ID
	public String ia; // 广告位
	public String ct;
	public String ty;
	public String astatus = "0";
	public String p1;
	public String p2;
	public String p3;
	public String size;
	public String ontime;// 统计广告返回的时间
	public String id;
	public String combineErrCode;// 合并后
	public String v; // 版本号区域
	public String uid; // 该uid广告时UUID,和其他功能用的不同
	public String uuid; // 设备Id
	public String ut;
	public String sys = "1"; // 系统
	public String ftype;// 资源类型
	public String ry; // 是否内嵌
	public String oiid;
	public String act; // 上报动作
}
