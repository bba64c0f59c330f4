/*
 * Sends three payment commands to the HTTPS paths mapped in the command table and hands each of
 * their responses to observers through onReceive. A confirmation carrying the same non-empty
 * purchase data as the previous one within five seconds is dropped before sending.
 */
package com.galnotra.sdk.base.strategy.pay.google.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

import org.json.JSONObject;

public class GooglePayHandler extends BaseProtoHandler {
    /**
     * Static, unlike googlePurchaseData, so the five-second window counts from the last
     * confirmation made by any handler instance.
     */
    private static long mLastClick;
    private String googlePurchaseData = "";
    private static final long mClickInterval = 5000;

    public void getProductOrderId(Map<String, String> params,
                                  HttpsEngine.HttpRequestListener listener) {
        if (listener != null) {
            // A null listener sends nothing; command 326 is the only one sent as a JSON request.
            sendHttpsJsonRequest(326,
                Constants.HttpsConstants.CMD_FILE_MAP.get(Integer.valueOf(326)),
                params, null, listener);
        }
    }

    public void confirmOrder(Map<String, String> params,
                             HttpsEngine.HttpRequestListener listener) {
        String data = params.get("data");
        // Drop a repeated confirmation of the same purchase within the click interval
        if (!TextUtils.isEmpty(data)
            && data.equals(googlePurchaseData)
            && System.currentTimeMillis() - mLastClick < mClickInterval) {
            LLog.d("GooglePayHandler", "repeat order filter");
            return;
        }
        // Recorded even when the listener is null; e.g. the same data at 0 ms and 4999 ms drops
        // the second call, while at 5000 ms it is sent.
        googlePurchaseData = data;
        mLastClick = System.currentTimeMillis();
        if (listener != null) {
            sendHttpsRequest(327,
            Constants.HttpsConstants.CMD_FILE_MAP.get(Integer.valueOf(327)),
            params, null, listener);
        }
    }

    public void getProductType(Map<String, String> params,
                               HttpsEngine.HttpRequestListener listener) {
        if (listener != null) {
            sendHttpsRequest(328,
            Constants.HttpsConstants.CMD_FILE_MAP.get(Integer.valueOf(328)),
            params, null, listener);
        }
    }

    @Override
    protected void onReceive(int caseType, Map<String, String> params, Bundle bundle,
                             boolean succ, int errorCode, JSONObject jsonRsp) {
        // Case types other than these three commands notify no one.
        switch (caseType) {
            case 328:
            case 326:
            case 327:
                notifyObservers(caseType, succ, params, errorCode, jsonRsp);
                break;
        }
    }
}
