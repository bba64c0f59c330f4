/*
 * Asks the server whether the current quick-login player id is bound for this app, and reports a
 * boolean and a code to a DeviceQueryCallback. queryDeviceIsRegister signs the request with an MD5
 * over the access key, timestamp, app id, player id and access secret. It puts the key, signature
 * and timestamp into the URL, sends the app id and player id as params, and handles the response
 * in its own listener, so onReceive stays empty. The debug flag in the SDK config chooses which
 * key and secret are used.
 */
package com.galnotra.sdk.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.common.callback.DeviceQueryCallback;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.EncryptUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QueryDeviceRegisterHandler extends BaseProtoHandler {

    private static final String TAG = "QueryDeviceHandler";
    public static final String ACCESS_KEY_DEBUG = "YOUR_ACCESS_KEY_DEBUG";
    public static final String ACCESS_KEY_RELEASE = "YOUR_ACCESS_KEY_RELEASE";
    public static final String ACCESS_SECRET_DEBUG = "YOUR_ACCESS_SECRET_DEBUG";
    public static final String ACCESS_SECRET_RELEASE = "YOUR_ACCESS_SECRET_RELEASE";
    
    @Override
    protected void onReceive(int cmd, Map<String, String> params, Bundle extra, boolean success, int errCode, JSONObject data) {

    }

    public void queryDeviceIsRegister(DeviceQueryCallback callback){
        if(callback == null){
            return;
        }
        // The millisecond timestamp goes into both the signed string and the URL, so both must use
        // this same value.
        String timeStamp =String.valueOf(System.currentTimeMillis());
        // The pairs are joined in this exact order with no separators. For example, key K, time
        // 123, app A and player P give access_key=Ktimestamp=123app_id=Aplayer_id=P followed by
        // the secret. Changing the order or format changes the MD5.
        String pre = "access_key="+getAccessKey();
            pre+="timestamp="+timeStamp;
            pre+="app_id="+ SDKRuntime.getInstance().getConfigParmsInfo().getAppId();
            pre+="player_id="+ DeviceUtils.getQuickLoginPlayerID();
            pre+=getAccessSecret();
        String signMd5 = EncryptUtils.encryptMD5(pre);
        Map<String,String> params = new HashMap<>();
        params.put("app_id",SDKRuntime.getInstance().getConfigParmsInfo().getAppId());
        params.put("player_id",DeviceUtils.getQuickLoginPlayerID());
        // The signature travels in the query string, while app_id and player_id go in params. The
        // secret is only hashed and is not sent.
        String requestUrl = Constants.HttpsConstants.CMD_FILE_MAP.get(334)+"?access_key="+this.getAccessKey()+"&signature="+signMd5+"&timestamp="+timeStamp;
        LLog.reportTraceLog(TAG,"query deviceId "+DeviceUtils.getQuickLoginPlayerID());
        sendHttpsJsonUrlNoParamsRequest(334, requestUrl, params, null, new HttpsEngine.HttpRequestListener() {
            @Override
            public void onSuccess(int i, String s, Bundle bundle) {
                LLog.reportTraceDebugLog(TAG,"query device id is register onSuccess: errorCode = "+i+", response = "+s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Result codes: 0 with is_binded from data, where optBoolean gives false if
                    // the key is absent; 10990401 when data is missing; 10990402 when parsing
                    // throws; otherwise false with the engine's error code.
                    if (jsonObject.has("data")){
                        jsonObject = jsonObject.getJSONObject("data");
                        boolean isBind = jsonObject.optBoolean("is_binded");
                        callback.onResult(isBind,0);
                    }else {
                        callback.onResult(false,10990401);
                    }
                } catch (Exception e) {
                    callback.onResult(false,10990402);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int error, Exception ex, Bundle bundle) {
                LLog.re(TAG,"query device id is register onFail "+error);
                callback.onResult(false,error);
            }
        });
        
    }
    /**
     * The debug flag picks the debug key, otherwise the release key. getAccessSecret checks the
     * same flag, so the key and secret always come from the same pair.
     */
    private String getAccessKey(){
        if (SDKRuntime.getInstance().getConfigParmsInfo().isSDKDebug()){
            return ACCESS_KEY_DEBUG;
        }
        return ACCESS_KEY_RELEASE;
    }
    
    private String getAccessSecret(){
        if (SDKRuntime.getInstance().getConfigParmsInfo().isSDKDebug()){
            return ACCESS_SECRET_DEBUG;
        }
        return ACCESS_SECRET_RELEASE;
    }
    


}
