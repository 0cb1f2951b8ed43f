/*
 * Callbacks the SDK uses to read the host player's video time and to hand it log lines.
 */
package com.letv.adlib.sdk.utils;

/**
 * 播放器状态代理，由宿主播放器实现
 */
public interface IPlayerStatusDelegate {
    public int getVideoCurrentTime();

    public void WriteLog(String adEvent, String vid, String log);
}
