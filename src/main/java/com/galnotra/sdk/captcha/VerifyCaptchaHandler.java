/*
 * Sends the user's captcha ticket and random string to a dedicated captcha host as command 325. It
 * posts the request on the proto thread and reports the result straight to observers. It uses its
 * own private sendHttpsRequest(String, Map) rather than the base class path, which is why
 * onReceive is empty. Every outcome notifies observers with success flag, code and captcha id. On
 * any failure the captcha id is an empty string.
 */
package com.galnotra.sdk.captcha;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.network.RequestParamsUtil;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ServerConstants;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VerifyCaptchaHandler extends BaseProtoHandler {
    //日志标签
    private static final String TAG = "lilith_captcha";

    /**
     * 发起人机验证后，对captcha_ticket和captcha_randstr进行验证
     *
     * @param captcha_ticket   用户验证的ticket
     * @param captcha_randstr  用户验证的随机值
     */
    public void verifyCaptcha(String captcha_ticket, String captcha_randstr) {
        Map<String, String> params = new HashMap<>();
        params.put("captcha_ticket", captcha_ticket); //用户验证的ticket
        params.put("captcha_randstr", captcha_randstr);  //用户验证的随机值
        // There is no empty check on the ticket or random string here. The API path comes from the
        // command-to-file map under key 325, so a missing entry yields null and is caught by the
        // empty check below.
        sendHttpsRequest(Constants.HttpsConstants.CMD_FILE_MAP.get(Integer.valueOf(325)), params);
    }

    /**
     * 发送https请求
     *
     * @param api    请求的api
     * @param params 请求参数
     */
    private void sendHttpsRequest(String api, Map<String, String> params) {
        String host = SDKConfig.INSTANCE.getConfigParams().getCaptchaUrl(); //服务器使用的专门验证接口的url
        // If the config has no captcha URL or the API lookup failed, observers get failure
        // 10990102 right away and nothing is posted.
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(api)) {
            notifyObservers(325,
                    false,
                    10990102,
                    "");
            return;
        }
        // 将请求服务发送到子线程
        ThreadManager.getInstance().getProtoThreadHandler().post(() -> {
            try {
                //post异步请求数据，参数由RequestParamsUtil构建
                HttpsEngine.getInstance().postHttpsRequestAsync(host.replaceAll("https://", "").
                        replaceAll("http://", ""), ServerConstants.getPort(), api,
                        RequestParamsUtil.buildRequestParams(params),
                        null, new HttpsEngine.HttpRequestListener() {
                            @Override
                            public void onSuccess(int code, String result, Bundle extra) {
                                //Log上报使用的log
                                LLog.reportTraceDebugLog(TAG, result);
                                // An empty response body counts as failure 10990105, even though
                                // the HTTP call itself succeeded.
                                if (TextUtils.isEmpty(result)) {
                                    notifyObservers(325,
                                            false,
                                            10990105,
                                            "");
                                    return;
                                }
                                try {
                                    //解析JSON数据，然后通知观察者处理结果
                                    JSONObject jsonObject = new JSONObject(result);
                                    // Success depends only on a "data" object being present.
                                    // optString returns an empty string if "captcha_id" is absent,
                                    // so a missing id still reports success.
                                    JSONObject jsonData = jsonObject.optJSONObject("data");
                                    if (null != jsonData) {
                                        String captcha_id = jsonData.optString("captcha_id");
                                        notifyObservers(325, true, code, captcha_id);
                                    } else {
                                        // On failure paths the code passed on is the HTTP response
                                        // code, not an SDK error code.
                                        notifyObservers(325, false, code, "");
                                    }
                                } catch (Exception e) {
                                    // A body that is not valid JSON lands here and reports failure
                                    // with the HTTP code.
                                    notifyObservers(325, false, code, "");
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(int errorCode, Exception e, Bundle extra) {
                                LLog.re(TAG, "server fail, errCode = " + errorCode);
                                // The transport error code is passed to observers unchanged.
                                notifyObservers(325, false, errorCode, "");
                            }
                        });
            } catch (Exception e) {
                // Exceptions thrown while starting the request are reported as failure with code
                // -1.
                notifyObservers(325, false, -1, "");
                e.printStackTrace();
            }
        });
    }


    /**
     * Intentionally empty, because results are delivered from the request listener above.
     */
    @Override
    protected void onReceive(int cmd, Map<String, String> params,
                             Bundle bundle, boolean isHttps, int respCode, JSONObject extra) {
    }

}
