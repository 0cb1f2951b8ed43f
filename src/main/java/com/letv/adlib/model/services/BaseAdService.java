/*
 * Base for services that fetch ad data with an HTTP GET and turn the response into typed results.
 * getAdData builds a URL from an AdReqParam, reads the whole body as text and passes it to the
 * subclass's convertAdData, trimming extra pre-rolls when only one is wanted. getThirdPartyAdData
 * fetches a given URL and parses the XML stream into a VASTInfo. Both methods put the current
 * client and request in shared fields. closeConnection aborts and shuts those down, and both
 * methods call it on their handled failures and after parsing.
 */
package com.letv.adlib.model.services;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.ad.converters.CommonAdDataConverter;
import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.vast.VASTInfo;
import com.letv.adlib.model.exceptions.RequestArkException;
import com.letv.adlib.model.request.AdReqParam;
import com.letv.adlib.model.utils.AdReqUrlUtil;
import com.letv.adlib.model.utils.HttpClientFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * @Title: BaseAdService.java
 * @Package com.letv.adlib.model.services
 * @Description: 广告服务抽象基类
 */
abstract public class BaseAdService<E> implements IAdDataService<E> {
    /**
     * 连接对象
     */
    protected HttpClient _httpClient;

    /**
     * 请求对象
     */
    protected HttpGet _request;

    /**
     * @param adReqParamCfg 请求参数对象实例
     * @return ArrayList<E> 解析获得的数据
     * @throws Exception
     * @Title: getAdData
     * @Description: 获取广告配置策略数据的基类方法
     */
    @Override
    public ArrayList<E> getAdData(AdReqParam adReqParamCfg) throws Exception {
        // Each call creates a fresh client and request and overwrites the fields, so
        // closeConnection and destroy act on the latest request only.
        _httpClient = HttpClientFactory.createHttpClient();
        String strRequestUrl = AdReqUrlUtil.generateReqUrl(adReqParamCfg);
        _request = new HttpGet(strRequestUrl);
        HttpResponse httpResponse = null;
        ARKDebugManager.setNativeLog("Request Ad URL:" + strRequestUrl);
        try {
            httpResponse = _httpClient.execute(_request);
            if (httpResponse != null) {
                // Any status of 300 or above, such as a 302 redirect or a 404, counts as failure.
                // It is thrown inside the try, so the generic catch below closes the connection
                // and rethrows it without wrapping.
                int status = httpResponse.getStatusLine().getStatusCode();
                if (status >= 300) {//就是错误的请求
                    throw new RequestArkException(status, adReqParamCfg.ct.value());
                }
            }
        } catch (ClientProtocolException e) {// 协议错误
            ARKDebugManager.showArkErrorInfo("获取数据出错", e);
            closeConnection();
            throw new RequestArkException(e, adReqParamCfg.ct.value());
        } catch (IOException e) {// io错误，网络问题
            ARKDebugManager.showArkErrorInfo("获取数据出错", e);
            closeConnection();
            throw new RequestArkException(e, adReqParamCfg.ct.value());
        } catch (Exception e) {
            closeConnection();
            if (e instanceof RequestArkException) {
                throw e;
            } else {
                throw new RequestArkException(e, adReqParamCfg.ct.value());
            }
        }
        InputStream mInputStream = null;
        try {
            // Every failure from here on closes the connection before it is reported.
            mInputStream = httpResponse.getEntity().getContent();
        } catch (IllegalStateException e) {
            ARKDebugManager.showArkErrorInfo("获取数据出错", e);
            closeConnection();
            throw new RequestArkException(e, adReqParamCfg.ct.value());
        } catch (IOException e) {
            ARKDebugManager.showArkErrorInfo("获取数据出错", e);
            closeConnection();
            throw new RequestArkException(e, adReqParamCfg.ct.value());
        }
        // Lines are joined without separators, so line breaks in the body are dropped before
        // conversion. For example, the two lines "{" and "}" become "{}".
        StringBuilder respStrBuffer = new StringBuilder();
        String line = "";
        BufferedReader br;
        try {
            // No charset is given, so bytes are decoded with the platform's default charset.
            br = new BufferedReader(new InputStreamReader(mInputStream));
            line = br.readLine();
            while (line != null) {
                respStrBuffer.append(line);
                line = br.readLine();
            }
            ARKDebugManager.setNativeLog(respStrBuffer.toString());
            br.close();
        } catch (IOException e) {// 读取字节数据流失败
            closeConnection();
            throw new RequestArkException(e, adReqParamCfg.ct.value());
        }
        ArrayList<E> adCp;
        try {
            boolean needSaveRespData = adReqParamCfg.isSaveData;
            String jsonData = respStrBuffer.toString();
            //根据不同的业务类型调用不同的数据处理逻辑
            adCp = convertAdData(jsonData, adReqParamCfg);
            // 不需要多个前贴片时只保留第一个
            if (!adReqParamCfg.needMultiPreroll && adCp != null && adCp.size() > 1 && adReqParamCfg.ct == CuePointType.PreRoll) {
                // Walking from the end down to index 1 keeps only element 0. With a size of 3,
                // index 2 is removed and then index 1.
                for (int i = adCp.size() - 1; i >= 1; --i) {
                    adCp.remove(i);
                }
                return adCp;
            } else {
                return adCp;
            }
        } catch (Exception e) {
            // Exceptions from convertAdData that are not already RequestArkException are wrapped
            // with the cue point type value.
            if (e instanceof RequestArkException) {
                throw e;
            } else {
                throw new RequestArkException(e, adReqParamCfg.ct.value());
            }
        } finally {
            // Runs after conversion whether it returned or threw, so the connection is released on
            // both paths.
            closeConnection();
        }
    }

    /**
     * @param url  请求地址
     * @param arkId  ark标识
     * @return VASTInfo 解析获得的数据
     * @throws Exception
     * @Title: getThirdPartyAdData
     * @Description: 获取三方平台广告数据
     */
    public VASTInfo getThirdPartyAdData(String url, String arkId) throws Exception {
        // Same fetch-and-check steps as getAdData, but with a fixed error code in place of a cue
        // point type value and no debug logging of the URL.
        _httpClient = HttpClientFactory.createHttpClient();
        _request = new HttpGet(url);
        HttpResponse httpResponse = null;
        try {
            httpResponse = _httpClient.execute(_request);
            if (httpResponse != null) {
                int status = httpResponse.getStatusLine().getStatusCode();
                if (status >= 300) {//就是错误的请求
                    throw new RequestArkException(status, "2");
                }
            }
        } catch (ClientProtocolException e) {// 协议错误
            ARKDebugManager.showArkErrorInfo("获取数据出错", e);
            closeConnection();
            throw new RequestArkException(e, "2");
        } catch (IOException e) {// io错误，网络问题
            ARKDebugManager.showArkErrorInfo("获取数据出错", e);
            closeConnection();
            throw new RequestArkException(e, "2");
        } catch (Exception e) {
            closeConnection();
            if (e instanceof RequestArkException) {
                throw e;
            } else {
                throw new RequestArkException(e, "2");
            }
        }
        InputStream mInputStream = null;
        try {
            // The stream goes straight to the XML converter without buffering. The connection is
            // closed in finally only after parsing, since aborting the request earlier would end
            // the stream being read.
            mInputStream = httpResponse.getEntity().getContent();
            //调用第三方广告数据解析工具类进行xml数据解析
            return CommonAdDataConverter.getAdVastInfoByXml(mInputStream, arkId);
        } catch (IllegalStateException e) {
            ARKDebugManager.showArkErrorInfo("获取数据出错", e);
            throw new RequestArkException(e, "2");
        } catch (IOException e) {
            ARKDebugManager.showArkErrorInfo("获取数据出错", e);
            throw new RequestArkException(e, "2");
        } finally {
            closeConnection();
        }
    }

    /**
     * @Title: destroy
     * @Description: 销毁时关闭连接, 释放资源
     */
    @Override
    public void destroy() {
        // Releases whatever request and client the last fetch left open, if any.
        closeConnection();
    }

    /**
     * 释放连接资源
     */
    protected void closeConnection() {
        // Each field is checked and then nulled, so a repeated call, such as destroy after a
        // request already closed itself, does nothing.
        if (_request != null) {
            //断开连接，释放资源
            _request.abort();
            _request = null;
        }
        if (_httpClient != null) {
            // Shutting down the connection manager releases this client's connections. The client
            // is not reused, because the next fetch creates a new one.
            _httpClient.getConnectionManager().shutdown();
            _httpClient = null;
        }
    }

    /**
     * @param jsonData  接口响应数据
     * @param adReqParamCfg 请求参数对象实例
     * @return ArrayList<E>
     * @throws Exception
     * @Title: convertAdData
     * @Description: 数据转换基类方法, 必须重写并实现
     */
    abstract ArrayList<E> convertAdData(String jsonData, AdReqParam adReqParamCfg) throws Exception;

}
