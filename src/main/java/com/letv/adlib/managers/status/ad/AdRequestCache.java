/*
 * Holds the last ad request's results for the whole process: the PolicyData that cue-point lookups
 * read, the client IP, and a new-user flag derived from a returned code. Instance() creates the
 * single object lazily on first call. cache() must run before getPolicy(), which otherwise returns
 * null.
 */
package com.letv.adlib.managers.status.ad;

import android.text.TextUtils;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.vast.PolicyCuePoint;
import com.letv.adlib.model.ad.vast.PolicyData;

/**
 * 缓存一次请求得到的东西
 * 
 */

public class AdRequestCache {

	private static AdRequestCache _instance = null;

	private PolicyData policy;
	private String _ip;
	// 新用户标志
	private boolean isNewUser = false;

	private AdRequestCache() {
	}

	public static AdRequestCache Instance() {
		if (_instance == null) {
			_instance = new AdRequestCache();
		}
		return _instance;
	}

	/**
	 * Only the policy is reset; the IP and the new-user flag survive clear().
	 */
	public void clear() {
		policy = null;
	}

	public void cache(PolicyData policy) {
		// A null policy is logged but still stored, which has the same effect as clear().
		if (policy == null) {
			ARKDebugManager.showArkDebugInfo("缓存策略null");

		}
		this.policy = policy;
	}

	public void remove(CuePointType cuePointType) {
		ARKDebugManager.showArkDebugInfo("清除策略");
		// Requires a cached policy, since it is dereferenced without a null check.
		policy.removePolicyByCuePoint(cuePointType);
	}

	public PolicyCuePoint getPolicy(CuePointType type) {
		if (policy != null) {
			return policy.getPolicyByCuePoint(type);
		}
		return null;
	}

	public PolicyCuePoint getPolicy(CuePointType type, int time) {
		if (policy != null) {
			ARKDebugManager.setNativeLog("取策略" + type +",startTime:" + time);
			return policy.getPolicyByCuePoint(type, time);
		}
		ARKDebugManager.showArkDebugInfo("取策略的时候遇到策略为null");
		return null;
	}

	public String getIP() {
		return _ip;
	}

	public void setIP(String ip) {
		_ip = ip;
	}
	
	/**
	 * 解析这个字段，判断这个是一个新用户
	 */
	public void setVastCode(String vastCode){
		if(TextUtils.isEmpty(vastCode)){
			isNewUser = false;
			return;
		}
		// Only an exact match of this code string, trailing semicolon included, marks a new user;
		// any other value, empty or null, resets the flag.
		if(vastCode.equals("110001;")){
			isNewUser = true;
		}else{
			isNewUser = false;
		}
		
	}
	
	public boolean isNewUserNoAd(){
		return isNewUser;
	}

}
