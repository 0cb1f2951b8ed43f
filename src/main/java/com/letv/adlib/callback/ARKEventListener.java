package com.letv.adlib.callback;

/** 
* @ClassName: ARKEventListener 
* @Description: ARK事件回调类
*  
*/ 
public interface ARKEventListener {
	/**
	 * Called with no arguments and no result, so an implementation must get any state it needs
	 * from its own fields.
	 */
	void excute();
}
