/*
 * Runs one HTTP check on the calling thread through HttpUtil.request. It reports the reply body to
 * an IResponse on a 200 or 201 status, and an error code and message otherwise. A non-null content
 * type or accept value is sent as a request header.
 */
package com.seltavo.diagnose.qos;

import com.seltavo.base.prots.IFailure;
import com.seltavo.base.prots.IResponse;
import com.seltavo.diagnose.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class LLCQosHttp {

    public static void check(String urlText, String method,
                             String sendContent, String contentTypeStr, String acceptTypeStr,
                             int timeout, final IResponse responder
    ) {

        Map<String, String> headers = new HashMap<>();
        if(contentTypeStr != null){
            headers.put(HttpUtil.CONTENT_TYPE, contentTypeStr);
        }

        if(acceptTypeStr != null){
            headers.put(HttpUtil.ACCEPT_TYPE, acceptTypeStr);
        }

        // request returns null only on its failure paths, which call onError first, so onSuccess
        // is skipped after an error.
        String respData = HttpUtil.request(urlText, method, headers, sendContent, timeout, new IFailure() {
            @Override
            public void onError(int errCode, String errInfo) {
                responder.onError(errCode, errInfo);
            }
        });
        if(respData != null){
            responder.onSuccess(respData);
        }

    }


}
