/*
 * Builds data-collection (DC) report URLs for ad events and sends them. The constructor keeps the
 * ad, one of two client-info kinds, and an AdTrackingService. getDcTracking then fills the
 * caller's UserLogInfo in place from that client info and the ad data, choosing "ac", "event" or
 * "traf" fields by log type. getQueryString joins the DC domain with the non-empty pairs from
 * buildQueryParams and any mobile dynamic params. sendTracking hands the finished URL to
 * AdTrackingService, and the private helpers derive durations, order ids, position and elapsed
 * time from the ad's VAST data.
 */
package com.letv.adlib.model.services;

import android.text.TextUtils;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.managers.status.ad.IPlayerStatusDelegate;
import com.letv.adlib.model.ad.common.UserLogInfo;
import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.types.UserLogErrorType;
import com.letv.adlib.model.ad.types.UserLogType;
import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.utils.ConfigurationUtil;
import com.letv.adlib.model.video.BaseClientInfo;
import com.letv.adlib.model.video.CommonClientInfo;
import com.letv.adlib.model.video.MobileAppClientInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AdUserTrackingService
{

  private AdData adData;
  /**
   * Set only when the client info passed in is a CommonClientInfo. getDcTracking uses it whenever
   * mobileAppClientInfo is null.
   */
  private CommonClientInfo clientInfo;
  /**
   * Set only for a MobileAppClientInfo. When it is non-null, getDcTracking takes ids from it and
   * appends its dynamicParams as extra query pairs.
   */
  private MobileAppClientInfo mobileAppClientInfo;
  /**
   * True when the ad's first creative has a Linear part. It picks where loc is read from, and when
   * false both duration helpers return early.
   */
  private boolean isInline;
  private AdTrackingService adTrackingService;
  /**
   * Prefix of every DC URL. getQueryString appends the parameters straight after it.
   */
  private String dcDomainString = ConfigurationUtil.getInstance().getDcDomain();

  /**
   * 初始化
   * @param adData AD信息
   * @param clientInfo 客户端视频基础信息
   */
  public AdUserTrackingService(AdData adData,BaseClientInfo clientInfo)
  {
    this.adData = adData;
    if (clientInfo instanceof CommonClientInfo)
    {
      this.clientInfo = (CommonClientInfo) clientInfo;
    }
    else if (clientInfo instanceof MobileAppClientInfo)
    {
      this.mobileAppClientInfo = (MobileAppClientInfo) clientInfo;
    }

    adTrackingService = new AdTrackingService(adData,clientInfo);

    // A null adData gives false. Otherwise adData.InLine.Creatives must hold at least one
    // creative.
    this.isInline = this.adData == null ? false : this.adData.InLine.Creatives.get(0).Linear != null;

    dcDomainString = ConfigurationUtil.getInstance().getDcDomain();
  }

  /**
   * 在线DC上报
   * @param logInfo 基础上报参数
   * @return 返回上报请求地址
   */
  public String getDcTracking(UserLogInfo logInfo)
  {
    UserLogType userLogType = logInfo.logType;
    Map<String, String> paramsMapper = null;
    // Defaults err to the error type's code. The event and traf branches may replace it with
    // combineErrCode.
    logInfo.err = logInfo.logErrType.value();
    // ct is the number of ads in the VAST response, or 0 when adData is null.
    logInfo.ct = String.valueOf(getAdCount());

    // A common client reports the full set of player and user fields. A mobile client reports only
    // ids, and its other values travel as dynamic params.
    if (mobileAppClientInfo == null)
    {
      logInfo.ch = clientInfo.ch;
      logInfo.cid = clientInfo.cid;
      logInfo.atype = adData.cuepoint_type;
      logInfo.mmsid = clientInfo.mmsid;
      logInfo.p1 = clientInfo.p1;
      logInfo.p2 = clientInfo.p2;
      logInfo.p3 = clientInfo.p3;
      logInfo.pid = clientInfo.pid;
      logInfo.pv = clientInfo.pv;
      logInfo.py = clientInfo.py;
      logInfo.uid = clientInfo.uid;
      logInfo.uuid = clientInfo.userUniqueId;
      logInfo.vid = clientInfo.vid;
      logInfo.vlen = String.valueOf(clientInfo.videoDuration);
      logInfo.ontime = getOnTime(clientInfo.playerStatusDelegate);

    }

    else
    {
      // In this branch atype is not filled, so the caller must already have set logInfo.atype: the
      // equals call below needs it non-null.
      paramsMapper = mobileAppClientInfo.dynamicParams;
      logInfo.cid = mobileAppClientInfo.cid;
      logInfo.pid = mobileAppClientInfo.pid;
      logInfo.vid = mobileAppClientInfo.vid;
      logInfo.mmsid = mobileAppClientInfo.mmsid;
      logInfo.ontime = getOnTime(mobileAppClientInfo.playerStatusDelegate);
    }

    // Overlay and Standard cue point types are rewritten to the report codes "14" and "13". Any
    // other atype is sent unchanged.
    if (logInfo.atype.equals(CuePointType.Overlay.value()))
    {
      logInfo.atype = "14";
    }
    else if (logInfo.atype.equals(CuePointType.Standard.value()))
    {
      logInfo.atype = "13";
    }

    switch (userLogType)
    {
    case ACSuccess:
    case ACFail:
      logInfo.act = "ac";
      // An ad-call report covers every ad in the response. dur is each linear ad's duration joined
      // by "_", dur_total is their sum, and oiid is every order item id joined by "_".
      logInfo.dur = getDurByUnderline(true);
      logInfo.dur_total = getDurTotal(true);
      logInfo.oiid = getOiid(true);
      // 广告请求类型
      if (logInfo.logErrType == UserLogErrorType.NO_ERROR)
      {
        // ry "1" marks that ads will play. Each listed reason for skipping them sets ry "0" with
        // its own ia code.
        logInfo.ry = "1";
        logInfo.ia = "0";
      }
      else if (logInfo.logErrType == UserLogErrorType.IS_VIP)
      {
        logInfo.ry = "0";
        logInfo.ia = "1";
      }
      else if (logInfo.logErrType == UserLogErrorType.IS_BAIDU_VIP)
      {
        logInfo.ry = "0";
        logInfo.ia = "2";
      }
      else if (logInfo.logErrType == UserLogErrorType.IS_VIP_MOVIE)
      {
        logInfo.ry = "0";
        logInfo.ia = "3";
      }
      else if (logInfo.logErrType == UserLogErrorType.DISABLED)
      {
        logInfo.ry = "0";
        logInfo.ia = "10";
      }
      else if (logInfo.logErrType == UserLogErrorType.NO_POLICY)
      {
        logInfo.ry = "0";
        logInfo.ia = "101";
      }
      else if (logInfo.logErrType == UserLogErrorType.PORTRAIT_NO_PAUSE)
      {
        logInfo.ry = "0";
        logInfo.ia = "100";
      }
      else if (logInfo.logErrType == UserLogErrorType.IS_HOT_VIDEO)
      {
        logInfo.ry = "0";
        logInfo.ia = "105";
      }
      else if (logInfo.logErrType == UserLogErrorType.IS_FROM_PUSH)
      {
        logInfo.ry = "0";
        logInfo.ia = "103";
      }
      else if (logInfo.logErrType == UserLogErrorType.IS_FROM_QR_CODE)
      {
        logInfo.ry = "0";
        logInfo.ia = "106";
      }
      else if (logInfo.logErrType == UserLogErrorType.NEWUSER_24H_NO_AD) // 新用户24小时不播放广告
      {
        logInfo.ry = "0";
        logInfo.ia = "104";
      }
      else
      {
        // Error types not listed above, including an ACFail with another cause, report ry "0" and
        // ia "0".
        logInfo.ry = "0";
        logInfo.ia = "0";
      }
      break;

    case EventStart:
    case EventEnd:
    case EventClicked:
      logInfo.act = "event";
      // An event report describes this single ad: its own duration and order item id, the action
      // id of the log type, its 1-based position and the milliseconds since the ad call.
      logInfo.dur = getDurByUnderline(false);
      logInfo.dur_total = getDurTotal(false);
      logInfo.oiid = getOiid(false);
      logInfo.id = userLogType.getUserLogAction();
      logInfo.ord = getOrderIndex();
      logInfo.ut = getUsedTime();

      // loc地址

      try
      {
        // A linear ad reports its first media file URL, a non-linear one its first static resource
        // URL. Any missing element throws, and the catch turns that into an empty loc.
        logInfo.loc = this.isInline ? adData.InLine.Creatives.get(0).Linear.MediaFiles.get(0).fileURL
            : adData.InLine.Creatives.get(0).NonLinearAds.items.get(0).staticResource.url;
      }
      catch (Exception e)
      {
        logInfo.loc = "";
      }

      if (logInfo.loc == null)
      {
        logInfo.loc = "";
      }

      // ftype
      if (logInfo.loc.matches(".*(mp4|letv|m3u8)"))
      {
        // matches tests the whole string, so each pattern means "ends with". For example
        // ".../a.mp4" gives video and ".../b.png" gives bitmap, while a URL with a query after the
        // extension falls through to the default, video.
        logInfo.ftype = "video";
      }
      else if (logInfo.loc.matches(".*(gif|jpg|jpeg|png|bmp)"))
      {
        logInfo.ftype = "bitmap";
      }
      else if (logInfo.loc.matches(".*(swf|flv)"))
      {
        logInfo.ftype = "flash";
      }
      else
      {
        logInfo.ftype = "video";
      }

      // On success loc is cleared, so buildQueryParams leaves it out. On failure loc is kept, and
      // a combined error code replaces err when one is present.
      if (logInfo.logErrType == UserLogErrorType.NO_ERROR)
      {
        logInfo.ry = "1";
        logInfo.loc = "";
      }
      else
      {
        logInfo.ry = "0";
        if (!TextUtils.isEmpty(logInfo.combineErrCode))
        {
          logInfo.err = logInfo.combineErrCode;
        }
      }
      break;

    case TrackError:
      /* 监测失败上报逻辑 */
      {
        // Here logInfo.loc holds the failed tracking URL from the caller. An empty URL, or one on
        // the DC domain, returns "" before any field is filled.
        if (!isReportUrl(logInfo.loc))
        {
          ARKDebugManager.showArkErrorInfo("监测失败的上报，不在白名单，" + logInfo.loc);
          return "";
        }

        logInfo.act = "traf";
        logInfo.dur = getDurByUnderline(false);
        logInfo.dur_total = getDurTotal(false);
        logInfo.oiid = getOiid(false);
        // The action id is derived from the id the caller already put in logInfo.
        logInfo.id = userLogType.getUserLogAction(logInfo.id);
        logInfo.ord = getOrderIndex();
        logInfo.ut = getUsedTime();

        // The creative URL goes into a local variable and is used only to pick ftype, so
        // logInfo.loc still carries the failed tracking URL into the query.
        String loc;
        try
        {
          loc = this.isInline ? adData.InLine.Creatives.get(0).Linear.MediaFiles.get(0).fileURL
              : adData.InLine.Creatives.get(0).NonLinearAds.items.get(0).staticResource.url;
        }
        catch (Exception e)
        {
          loc = "";
        }

        if (loc == null)
        {
          loc = "";
        }

        // ftype
        if (loc.matches(".*(mp4|letv|m3u8)"))
        {
          logInfo.ftype = "video";
        }
        else if (loc.matches(".*(gif|jpg|jpeg|png|bmp)"))
        {
          logInfo.ftype = "bitmap";
        }
        else if (loc.matches(".*(swf|flv)"))
        {
          logInfo.ftype = "flash";
        }
        else if (loc.equals("avd"))
        {
          logInfo.ftype = "html";
        }
        else
        {
          logInfo.ftype = "video";
        }

        // Unlike the event branch, err is set on every traf report: the combined code if present,
        // otherwise the error type's code.
        if (TextUtils.isEmpty(logInfo.combineErrCode))
        {
          logInfo.err = logInfo.logErrType.value();
        }
        else
        {
          logInfo.err = logInfo.combineErrCode;
        }
        break;
      }

    default:
      break;
    }

    String reqUrl;
    try
    {
      // URLEncoder can throw for an unknown charset name. The report is then dropped and "" is
      // returned.
      reqUrl = getQueryString(dcDomainString, logInfo, paramsMapper);

    }
    catch (UnsupportedEncodingException e)
    {
      ARKDebugManager.showArkErrorInfo("Tracking error", e);
      return "";
    }
    return reqUrl;
  }

  /**
   * 发送DC上报
   * @param logInfo 上报信息
   */
  public void sendTracking(UserLogInfo logInfo)
  {
    // A TrackError outside the report rules also yields "" here. Any exception from sending is
    // logged and not passed to the caller.
    String reqUrl = getDcTracking(logInfo);
    try
    {
      adTrackingService.sendDcTracking(reqUrl, logInfo.logType.toString());
    }
    catch (Exception e)
    {
      ARKDebugManager.showArkErrorInfo("Tracking error", e);
    }
  }

  // 完成query_string的组装
  private String getQueryString(String targetUrl, UserLogInfo logInfo, Map<String, String> paramsMapper)
      throws UnsupportedEncodingException
  {
    // Each non-empty pair is written as name=value&. Only cur_url, ref and loc were URL-encoded in
    // buildQueryParams; the other values go in as they are.
    StringBuilder sBuilder = new StringBuilder(targetUrl);

    ArrayList<NameValuePair> queryStringPairs = buildQueryParams(logInfo);

    if (queryStringPairs.size() > 0)
    {
      for (int i = 0; i < queryStringPairs.size(); i++)
      {
        if (!TextUtils.isEmpty(queryStringPairs.get(i).getValue()))
        {
          sBuilder.append(queryStringPairs.get(i).getName() + "=" + queryStringPairs.get(i).getValue() + "&");
        }
      }
    }

    // 客户定制参数
    if (paramsMapper != null)
    {
      // Custom keys are appended raw with their values UTF-8 encoded, null or empty values
      // skipped, in the map's iteration order.
      for (String key : paramsMapper.keySet())
      {
        String valueString = paramsMapper.get(key);
        if (valueString == null || TextUtils.isEmpty(valueString))
        {
          continue;
        }
        sBuilder.append(key + "=" + URLEncoder.encode(valueString, "UTF8") + "&");
      }
    }

    // Drops the trailing "&". At least one pair is always written, because ver is always "2.0", so
    // the cut never eats into the domain.
    return sBuilder.substring(0, sBuilder.length() - 1);

  }

  // 组装query参数
  private ArrayList<NameValuePair> buildQueryParams(UserLogInfo logInfo) throws UnsupportedEncodingException
  {

    // Pairs are added in a fixed order, and every empty field is left out except err, which falls
    // back to "0". aps, sys and ver are always added, but getQueryString still skips aps or sys
    // when they are empty.
    ArrayList<NameValuePair> paramsArrayList = new ArrayList<NameValuePair>();

    // act
    if (!TextUtils.isEmpty(logInfo.act))
    {
      paramsArrayList.add(new BasicNameValuePair("act", logInfo.act));
    }

    // atype
    if (!TextUtils.isEmpty(logInfo.atype))
    {
      paramsArrayList.add(new BasicNameValuePair("atype", logInfo.atype));
    }

    // ch
    if (!TextUtils.isEmpty(logInfo.ch))
    {
      paramsArrayList.add(new BasicNameValuePair("ch", logInfo.ch));
    }

    // cid
    if (!TextUtils.isEmpty(logInfo.cid))
    {
      paramsArrayList.add(new BasicNameValuePair("cid", logInfo.cid));
    }

    // ct
    if (!TextUtils.isEmpty(logInfo.ct))
    {
      paramsArrayList.add(new BasicNameValuePair("ct", logInfo.ct));
    }

    // cur_url
    if (!TextUtils.isEmpty(logInfo.cur_url))
    {
      // cur_url, ref and loc hold URLs, so they are encoded to keep their own "&" and "=" from
      // splitting the outer query.
      paramsArrayList.add(new BasicNameValuePair("cur_url", URLEncoder.encode(logInfo.cur_url, "UTF-8")));
    }

    // dur
    if (!TextUtils.isEmpty(logInfo.dur))
    {
      paramsArrayList.add(new BasicNameValuePair("dur", logInfo.dur));
    }

    // err 为空时上报0
    if (!TextUtils.isEmpty(logInfo.err))
    {
      paramsArrayList.add(new BasicNameValuePair("err", logInfo.err));
    }
    else
    {
      paramsArrayList.add(new BasicNameValuePair("err", "0"));
    }

    // ia
    if (!TextUtils.isEmpty(logInfo.ia))
    {
      paramsArrayList.add(new BasicNameValuePair("ia", logInfo.ia));
    }

    // lc
    if (!TextUtils.isEmpty(logInfo.lc))
    {
      paramsArrayList.add(new BasicNameValuePair("lc", logInfo.lc));
    }

    // mmsid
    if (!TextUtils.isEmpty(logInfo.mmsid))
    {
      paramsArrayList.add(new BasicNameValuePair("mmsid", logInfo.mmsid));
    }

    // oiid
    if (!TextUtils.isEmpty(logInfo.oiid))
    {
      paramsArrayList.add(new BasicNameValuePair("oiid", logInfo.oiid));
    }

    // ontime
    if (!TextUtils.isEmpty(logInfo.ontime))
    {
      paramsArrayList.add(new BasicNameValuePair("ontime", logInfo.ontime));
    }

    // p1
    if (!TextUtils.isEmpty(logInfo.p1))
    {
      paramsArrayList.add(new BasicNameValuePair("p1", logInfo.p1));
    }

    // p2
    if (!TextUtils.isEmpty(logInfo.p2))
    {
      paramsArrayList.add(new BasicNameValuePair("p2", logInfo.p2));
    }

    // p3
    if (!TextUtils.isEmpty(logInfo.p3))
    {
      paramsArrayList.add(new BasicNameValuePair("p3", logInfo.p3));
    }

    // pid
    if (!TextUtils.isEmpty(logInfo.pid))
    {
      paramsArrayList.add(new BasicNameValuePair("pid", logInfo.pid));
    }

    // pv
    if (!TextUtils.isEmpty(logInfo.pv))
    {
      paramsArrayList.add(new BasicNameValuePair("pv", logInfo.pv));
    }

    // py
    if (!TextUtils.isEmpty(logInfo.py))
    {
      paramsArrayList.add(new BasicNameValuePair("py", logInfo.py));
    }

    // ref
    if (!TextUtils.isEmpty(logInfo.ref))
    {
      paramsArrayList.add(new BasicNameValuePair("ref", URLEncoder.encode(logInfo.ref, "UTF-8")));
    }

    // ry
    if (!TextUtils.isEmpty(logInfo.ry))
    {
      paramsArrayList.add(new BasicNameValuePair("ry", logInfo.ry));
    }

    // ty
    if (!TextUtils.isEmpty(logInfo.ty))
    {
      paramsArrayList.add(new BasicNameValuePair("ty", logInfo.ty));
    }

    // ut
    if (!TextUtils.isEmpty(logInfo.ut))
    {
      paramsArrayList.add(new BasicNameValuePair("ut", logInfo.ut));
    }

    // uid
    if (!TextUtils.isEmpty(logInfo.uid))
    {
      paramsArrayList.add(new BasicNameValuePair("uid", logInfo.uid));
    }

    // uuid
    if (!TextUtils.isEmpty(logInfo.uuid))
    {
      paramsArrayList.add(new BasicNameValuePair("uuid", logInfo.uuid));
    }

    // vid
    if (!TextUtils.isEmpty(logInfo.vid))
    {
      paramsArrayList.add(new BasicNameValuePair("vid", logInfo.vid));
    }

    // vlen
    if (!TextUtils.isEmpty(logInfo.vlen))
    {
      paramsArrayList.add(new BasicNameValuePair("vlen", logInfo.vlen));
    }

    // loc
    if (!TextUtils.isEmpty(logInfo.loc))
    {
      paramsArrayList.add(new BasicNameValuePair("loc", URLEncoder.encode(logInfo.loc, "UTF8")));
    }

    // ord
    if (!TextUtils.isEmpty(logInfo.ord))
    {
      paramsArrayList.add(new BasicNameValuePair("ord", logInfo.ord));
    }

    // id
    if (!TextUtils.isEmpty(logInfo.id))
    {
      paramsArrayList.add(new BasicNameValuePair("id", logInfo.id));
    }

    // size
    if (!TextUtils.isEmpty(logInfo.size))
    {
      paramsArrayList.add(new BasicNameValuePair("size", logInfo.size));
    }

    // v
    if (!TextUtils.isEmpty(logInfo.v))
    {
      paramsArrayList.add(new BasicNameValuePair("v", logInfo.v));
    }

    // ftype
    if (!TextUtils.isEmpty(logInfo.ftype))
    {
      paramsArrayList.add(new BasicNameValuePair("ftype", logInfo.ftype));
    }

    // astatus
    if (!TextUtils.isEmpty(logInfo.astatus))
    {
      paramsArrayList.add(new BasicNameValuePair("astatus", logInfo.astatus));
    }

    // aps (sdk)
    paramsArrayList.add(new BasicNameValuePair("aps", ConfigurationUtil.getInstance().getAdSdkVer()));

    // sys
    paramsArrayList.add(new BasicNameValuePair("sys", logInfo.sys));

    // ver
    paramsArrayList.add(new BasicNameValuePair("ver", "2.0"));

    return paramsArrayList;
  }

  /**
   * 获取广告时长
   * @param getTotal 是否返回所有广告时长之和
   * @return 时长
   */
  public String getDurTotal(Boolean getTotal)
  {
    // Non-linear ads report "0". With getTotal, each ad whose first creative is linear adds its
    // Duration as an int; an unparsable one is skipped without a log. For example "15" and "30"
    // give "45". Without getTotal, this ad's Duration string is returned as-is.
    if (!this.isInline)
    {
      return "0";
    }

    String dur_totalString = "0";
    if (getTotal)
    {
      int temp_dur_total = 0;
      for (int i = 0; i < getAdCount(); i++)
      {
        try
        {
          if (adData.vastInfo.adDatas.get(i).InLine.Creatives.get(0).Linear != null)
          {
            temp_dur_total += Integer.parseInt(adData.vastInfo.adDatas.get(i).InLine.Creatives.get(0).Linear.Duration);
          }
        }
        catch (Exception e)
        {
        }
      }
      dur_totalString = String.valueOf(temp_dur_total);
    }
    else
    {
      dur_totalString = adData.InLine.Creatives.get(0).Linear.Duration;
    }

    return dur_totalString;
  }

  /**
   * 获取广告时长
   * @return 时长以下划线拼接
   */
  public String getDurByUnderline(Boolean getTotal)
  {
    // Non-linear ads report an empty string, which leaves dur out of the query. For example
    // durations 15 and 30 build "15_30_", and the trim below gives "15_30". Without getTotal the
    // result comes from getDurTotal(false), the single ad's duration.
    if (!this.isInline)
    {
      return "";
    }

    String dur_totalString = "";
    if (getTotal)
    {
      for (int i = 0; i < getAdCount(); i++)
      {
        try
        {
          if (adData.vastInfo.adDatas.get(i).InLine.Creatives.get(0).Linear != null)
          {
            dur_totalString += adData.vastInfo.adDatas.get(i).InLine.Creatives.get(0).Linear.Duration + "_";
          }
        }
        catch (Exception e)
        {
          ARKDebugManager.showArkErrorInfo("提取dur出错", e);
        }
      }

      // 剔除最后一个下划线
      if (dur_totalString.length() > 1)
      {
        dur_totalString = dur_totalString.substring(0, dur_totalString.length() - 1);
      }
      return dur_totalString;
    }
    else
    {
      return getDurTotal(getTotal);
    }

  }

  // 获取广告个数
  private int getAdCount()
  {
    // Once adData is set, vastInfo and its adDatas list must be non-null.
    if (adData == null)
    {
      return 0;
    }

    return adData.vastInfo.adDatas.size();

  }

  // 获取订单OIID
  private String getOiid(boolean needUnderline)
  {
    // A null adData gives null, so buildQueryParams omits oiid. The joined form skips ads with no
    // order_item_id and trims the last "_" as in getDurByUnderline.
    if (adData == null)
    {
      return null;
    }

    if (needUnderline)
    {
      String resultString = "";
      for (int i = 0; i < getAdCount(); i++)
      {
        try
        {
          if (adData.vastInfo.adDatas.get(i).order_item_id != null)
          {
            resultString += adData.vastInfo.adDatas.get(i).order_item_id + "_";
          }
        }
        catch (Exception e)
        {
          ARKDebugManager.showArkErrorInfo("提取oiid出错", e);
        }
      }

      // 剔除最后一个下划线
      if (resultString.length() > 1)
      {
        resultString = resultString.substring(0, resultString.length() - 1);
      }

      return resultString;
    }
    else
    {
      return adData.order_item_id;
    }
  }

  // 获取on_time
  private String getOnTime(IPlayerStatusDelegate playStatusDelegate)
  {
    // ontime is the main video's current playback position. Without a delegate it is "", so the
    // parameter is left out.
    if (playStatusDelegate == null)
    {
      return "";
    }

    else
    {
      return String.valueOf(playStatusDelegate.getVideoCurrentTime());
    }
  }

  // 获取ord广告序号
  private String getOrderIndex()
  {
    if (adData == null)
    {
      return "1";
    }

    // sequence counts from 0 and ord from 1, so sequence 0 reports "1".
    return String.valueOf(adData.sequence + 1);
  }

  /**
   * Used only for TrackError reports. It keeps empty URLs out, and also DC URLs, so a DC report's
   * own failures are never reported back to the DC domain.
   */
  private boolean isReportUrl(String url)
  {
    // 仅上报非空且不指向DC上报域名的地址
    if (!TextUtils.isEmpty(url) && !url.contains(ConfigurationUtil.getInstance().getDcDomain()))
    {
      return true;
    }

    return false;
  }

  // 获取ut时间差
  private String getUsedTime()
  {
    Long spentTime;
    try
    {
      // ut is the milliseconds since vastInfo.acTime, taken as the ad call time. A null adData or
      // vastInfo throws, which is logged and reported as "0".
      spentTime = System.currentTimeMillis() - adData.vastInfo.acTime;

    }
    catch (Exception e)
    {
      ARKDebugManager.showArkErrorInfo("转换时间失败", e);
      spentTime = 0L;
    }
    return String.valueOf(spentTime);
  }

}
