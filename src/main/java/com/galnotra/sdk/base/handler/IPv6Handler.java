/*
 * Looks up the device's IPv6 address from a configured query URL and returns it as a string to a
 * CommonResultCallback. queryIPv6 resolves the file name for command 324. The private sender then
 * issues a GET on the proto thread with its own listener, so responses never reach onReceive,
 * which is empty. Every failure path ends in onCallback with an empty string: a missing URL or
 * file name, an empty body, a missing data object, a parse error, a transport failure, or an
 * exception thrown while sending.
 */
package com.galnotra.sdk.base.handler;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.CommonResultCallback;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

import org.json.JSONObject;

public class IPv6Handler extends BaseProtoHandler {


    private static final String TAG = "IPv6Handler";

    @Override
    protected void onReceive(int cmd, Map<String, String> params, Bundle extra, boolean success, int errCode, JSONObject data) {
        
    }

    public void queryIPv6(CommonResultCallback commonResultCallback){
        String fileName = Constants.HttpsConstants.CMD_FILE_MAP.get(324);
        sendHttpsRequest(fileName,commonResultCallback);
    }

    private void sendHttpsRequest(final String fileName, CommonResultCallback commonResultCallback) {

       // The URL is read from SDK config on every call. When it or the file name is empty, the
       // callback fires synchronously on the caller's thread. commonResultCallback must not be
       // null.
       String ipv6Query  =  SDKConfig.INSTANCE.getConfigParams().getIpv6Url();
        if(TextUtils.isEmpty(ipv6Query) || TextUtils.isEmpty(fileName)){
            commonResultCallback.onCallback("");
            return;
        }

        ThreadManager.getInstance().getProtoThreadHandler().post(()->{
            try {
                HttpsEngine.getInstance().getHttpsRequestAsyncWithNoParams(ipv6Query.replaceAll("https://","").
                        replaceAll("http://",""),
                        443, fileName, null, null,
                        new HttpsEngine.HttpRequestListener() {
                            @Override
                            public void onSuccess(int i, String s, Bundle bundle) {
                                LLog.d(TAG,"onSuccess: "+s);
                                try {
                                    if(TextUtils.isEmpty(s)){
                                        commonResultCallback.onCallback("");
                                        return;
                                    }
                                    JSONObject jsonObject = new JSONObject(s);
                                    JSONObject data =jsonObject.optJSONObject("data");
                                    if (data != null) {
                                        // optString returns an empty string when data has no ip
                                        // entry, which matches the other failure results.
                                        String ipv6 = data.optString("ip");
                                        commonResultCallback.onCallback(ipv6);
                                    } else {
                                        commonResultCallback.onCallback("");
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    commonResultCallback.onCallback("");
                                }

                            }

                            @Override
                            public void onFail(int i, Exception e, Bundle bundle) {
                                LLog.re(TAG,"ipv6 failed error = "+i);
                                commonResultCallback.onCallback("");
                            }

                        });
            } catch (Exception e) {
                // Catches exceptions thrown synchronously by the engine call itself. The
                // listener's callbacks have their own guards.
                e.printStackTrace();
                commonResultCallback.onCallback("");
            }
        });

    }
}
