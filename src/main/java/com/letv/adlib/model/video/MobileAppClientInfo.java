package com.letv.adlib.model.video;

import java.util.Map;

public class MobileAppClientInfo extends BaseClientInfo {
	/** 动态参数列表 **/
	public Map<String, String> dynamicParams;

	public String getUserUniqueId() {
		// Unlike CommonClientInfo, a missing "lc" entry returns null, and a null dynamicParams map
		// throws NullPointerException.
		String val = this.dynamicParams.get("lc");
		// 长度不能超过32个字符
		if (val != null) {
			if (val.length() > 32) {
				val = val.substring(0, 32);
			}
		}
		return val;
	}

    /**
     * 获取UUID
     * @return 动态参数中的uuid
     */
    public String getUserPlayVideoId () {
        // Returns null when "uuid" is absent.
        return dynamicParams.get("uuid");
    }

}
