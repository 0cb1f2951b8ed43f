/*
 * Contract for services that turn an ad request into a typed item list, plus a destroy call.
 */
package com.letv.adlib.model.services;

import com.letv.adlib.model.request.AdReqParam;

import java.util.ArrayList;

public interface IAdDataService<E> {
    ArrayList<E> getAdData(AdReqParam reqParam) throws Exception;
    void destroy();
}
