package com.letv.adlib.managers.status.avd;

/**
 * 视频广告管理
 * 
 * 
 * */
public class AVDManager implements IAVDManager{
}
