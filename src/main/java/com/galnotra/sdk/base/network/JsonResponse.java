/*
 * Parses an HTTP response body into an error code, an error message and JSON objects, choosing
 * between two body layouts by the request URL. Because the constructor is private, parseData is
 * the only way in: it wraps the raw text and hands it to parseV1 or parseV2, which fill in the
 * fields on that same instance. A body that cannot be parsed gets error code 10021001.
 */
package com.galnotra.sdk.base.network;

import com.galnotra.sdk.common.util.LLog;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponse {
    private static final String TAG = "JsonResponse";

    private int errCode;
    private String errMsg;
    private String jsonResponse;
    private JSONObject data;
    private JSONObject result;

    private interface HttpsConstants {
        /** [v1]RESPONSE ATTR */
        String ATTR_RESPONSE_ERR = "error";
        String ATTR_RESPONSE_ERR_CODE = "code";
        String ATTR_RESPONSE_ERR_MSG = "message";

        /** [v2] RESPONSE ATTR */
        String ATTR_RESPONSE_V2_DATA = "data";
        String ATTR_RESPONSE_V2_RESLLT = "result";
        String ATTR_RESPONSE_V2_CODE = "code";
        String ATTR_RESPONSE_V2_MESSAGE = "msg";
    }

    private JsonResponse(String jsonResponse) {
        this.jsonResponse = jsonResponse;
    }

    /**
     * Returns null when response is null. A URL containing /v2/api/ or /api/park/sdk/ is parsed in
     * the v2 layout, and every other URL falls to v1.
     */
    public static final JsonResponse parseData(String url, String response) {
        if (response != null) {
            JsonResponse jsonResponse = new JsonResponse(response);
            JsonResponse resp;
            if (url.contains("/v2/api/") || url.contains("/api/park/sdk/")) {
                resp = parseV2(jsonResponse);
                LLog.d(TAG, "parseData v2 = " + url + ", response = " + response);
            } else {
                resp = parseV1(jsonResponse);
                LLog.d(TAG, "parseData v1 = " + url + ", response = " + response);
            }
            return resp;
        }
        return null;
    }

    /**
     * In the v1 layout the whole body becomes data, and only a top-level error key marks failure.
     * {"error":{"code":5,"message":"x"}} gives code 5 and message "x", while {"error":{}} keeps
     * code -1. A code without a message, a non-object error, or unparseable text ends in the
     * catch.
     */
    private static JsonResponse parseV1(JsonResponse response) {
        try {
            response.data = new JSONObject(response.jsonResponse);
            // 检查error对象
            if (!response.data.has(HttpsConstants.ATTR_RESPONSE_ERR)) {
                response.errCode = 0;
                response.errMsg = null;
                return response;
            }

            // 设置默认值
            response.errCode = -1;
            response.errMsg = null;

            JSONObject errData = response.data.getJSONObject(HttpsConstants.ATTR_RESPONSE_ERR);
            if (errData != null && errData.has(HttpsConstants.ATTR_RESPONSE_ERR_CODE)) {
                response.errCode = errData.getInt(HttpsConstants.ATTR_RESPONSE_ERR_CODE);
                response.errMsg = errData.getString(HttpsConstants.ATTR_RESPONSE_ERR_MSG);
            }
        } catch (JSONException e) {
            response.errCode = 10021001;
            response.errMsg = null;
            LLog.re(TAG, "parse v1 error " + e);
        }
        return response;
    }

    /**
     * In the v2 layout result is required and its code decides success, while data is optional and
     * null when absent or not an object. {"result":{"code":1003,"msg":"m"}} gives code 1003 and
     * message "m". A missing result or code lands in the catch.
     */
    private static JsonResponse parseV2(JsonResponse response) {
        if (response != null && response.jsonResponse != null) {
            try {
                JSONObject rspVal = new JSONObject(response.jsonResponse);
                response.result = rspVal.getJSONObject(HttpsConstants.ATTR_RESPONSE_V2_RESLLT);
                response.data = rspVal.optJSONObject(HttpsConstants.ATTR_RESPONSE_V2_DATA);
                if (response.result.getInt(HttpsConstants.ATTR_RESPONSE_V2_CODE) == 0) {
                    response.errCode = 0;
                    response.errMsg = null;
                    return response;
                }

                if (response.result.has(HttpsConstants.ATTR_RESPONSE_V2_CODE)) {
                    response.errCode = response.result.getInt(HttpsConstants.ATTR_RESPONSE_V2_CODE);
                }
                if (response.result.has(HttpsConstants.ATTR_RESPONSE_V2_MESSAGE)) {
                    response.errMsg = response.result.getString(HttpsConstants.ATTR_RESPONSE_V2_MESSAGE);
                }
            } catch (Exception e) {
                response.errCode = 10021001;
                response.errMsg = null;
                LLog.re(TAG, "parse v2 error " + e);
            }
        }
        return response;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getJsonResponse() {
        return jsonResponse;
    }

    public JSONObject getData() {
        return data;
    }

    public JSONObject getResult() {
        return result;
    }

    /**
     * Both conditions are needed because v1 can leave a null message with code -1, and a v2
     * failure may carry a code with no message.
     */
    public boolean isSuccess() {
        return errMsg == null && errCode == 0;
    }

    @Override
    public String toString() {
        return "JsonResponse{" +
                "errCode=" + errCode +
                ", errMsg='" + errMsg + '\'' +
                ", jsonResponse='" + jsonResponse + '\'' +
                ", data=" + data +
                ", result=" + result +
                '}';
    }
}
