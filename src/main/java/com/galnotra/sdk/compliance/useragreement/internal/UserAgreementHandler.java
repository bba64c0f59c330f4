/*
 * Fetches the user agreement from the SDK server and hands it to a ResultCallback.
 * getUserAgreement builds the URL from the first configured host and the path mapped to command
 * 610, then posts a JSON body made by buildRequestBody, which combines app and env ids, cached
 * login users and a signature over the device and app fields. The call runs asynchronously through
 * OkHttp, and its response is parsed into UserAgreementInfo. If any part of body building fails or
 * signing yields nothing, the body shrinks to app_id and env_id only.
 */
package com.galnotra.sdk.compliance.useragreement.internal;

import android.text.TextUtils;

import com.galnotra.sdk.account.AccountService;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.network.JsonConverter;
import com.galnotra.sdk.base.network.JsonResponse;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.common.constant.HttpsConstants;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.compliance.useragreement.internal.logcollect.ClientLogSignHelper;
import com.galnotra.sdk.core.async.ResultCallback;
import com.galnotra.sdk.core.async.ResultCallbackKt;
import com.galnotra.sdk.httpkit.OkHttpDefaults;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAgreementHandler {
    private static final String TAG = "ClientLogCollector";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String OS_TYPE_ANDROID = "android";

    /**
     * Returns at once; each path that sends or skips the request ends in exactly one callError or
     * callSuccess, except a null callback, which sends nothing.
     */
    public void getUserAgreement(final ResultCallback<UserAgreementInfo, Unit> callback) {
        if (callback == null) return;

        // An unmapped path or an empty host list is reported before any network work starts.
        final String path = HttpsConstants.CMD_FILE_MAP.get(610);
        if (TextUtils.isEmpty(path) || SDKConfig.INSTANCE.getConfigParams().getSdkHostList().isEmpty()) {
            ResultCallbackKt.callError(callback, 10021002, "user_agreement path/host invalid");
            return;
        }

        // Only the first host is used, and the path is resolved against it by standard URL rules.
        HttpUrl httpUrl = HttpUrl.get(SDKConfig.INSTANCE.getConfigParams().getSdkHostList().get(0)).resolve(path);
        String requestBody = buildRequestBody();
        Request request = new Request.Builder()
                .url(httpUrl)
                .post(RequestBody.create(JSON, requestBody))
                .build();

        // The request runs in the background, so the callback is not invoked on the caller's
        // thread.
        OkHttpDefaults.INSTANCE.sdkServerClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LLog.e(TAG, "getUserAgreement onFailure " + e);
                ResultCallbackKt.callError(callback, 30990001, "api request error");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A missing body passes null into parseData, which then decides success or
                    // failure.
                    String body = response.body() != null ? response.body().string() : null;
                    JsonResponse jsonResponse = JsonResponse.parseData(path, body);
                    if (jsonResponse == null || !jsonResponse.isSuccess()) {
                        // Uses the server's own error code when a response could be parsed, else a
                        // local fallback code.
                        int code = jsonResponse != null ? jsonResponse.getErrCode() : 10021001;
                        ResultCallbackKt.callError(callback, code, "api request error");
                        return;
                    }

                    UserAgreementInfo userAgreementInfo = JsonConverter.fromJson(jsonResponse.getData(), UserAgreementInfo.class);
                    if (userAgreementInfo == null) {
                        ResultCallbackKt.callError(callback, 10021001, "parse resp error");
                        return;
                    }
                    ResultCallbackKt.callSuccess(callback, userAgreementInfo);
                } catch (Exception e) {
                    LLog.e(TAG, "getUserAgreement parse error", e);
                    ResultCallbackKt.callError(callback, 10021001, "parse resp error");
                }
            }
        });
    }

    /**
     * Builds the full body; any exception, or a null from the signer, falls back to
     * buildBaseRequestBody so a request is always sent.
     */
    private String buildRequestBody() {
        String appId = SDKConfig.INSTANCE.getConfigParams().getAppId();
        String envId = SDKConfig.INSTANCE.getEnvId();
        try {
            JSONObject jsonObject = new JSONObject();
            putAppId(jsonObject, appId);
            jsonObject.put("env_id", envId);
            jsonObject.put("plat_open_id", buildPlatOpenIds(appId));

            Map<String, String> verifyFields = buildVerifyFields(appId);
            for (Map.Entry<String, String> e : verifyFields.entrySet()) {
                // Skipped so the string copy does not overwrite the numeric app_id that putAppId
                // may have written.
                if ("app_id".equals(e.getKey())) {
                    continue;
                }
                // Empty values are left out of the JSON, though the signer still receives the
                // complete map.
                if (!TextUtils.isEmpty(e.getValue())) {
                    jsonObject.put(e.getKey(), e.getValue());
                }
            }

            // The signature covers every verify field, app_id and empty values included, and its
            // timestamp is sent alongside it.
            Pair<Long, String> signPair = ClientLogSignHelper.INSTANCE.signOrNull(verifyFields);
            if (signPair == null) {
                return buildBaseRequestBody(appId, envId);
            }
            jsonObject.put("sdk_timestamp", signPair.getFirst());
            jsonObject.put("sdk_signature", signPair.getSecond());
            return jsonObject.toString();
        } catch (Exception e) {
            LLog.w(TAG, "buildRequestBody error, fallback base request", e);
            return buildBaseRequestBody(appId, envId);
        }
    }

    /**
     * Exceptions are swallowed, so at worst the result is a partial or empty JSON object rather
     * than an error.
     */
    private String buildBaseRequestBody(String appId, String envId) {
        JSONObject jsonObject = new JSONObject();
        try {
            putAppId(jsonObject, appId);
            jsonObject.put("env_id", envId);
        } catch (Exception e) {
            LLog.w(TAG, "buildBaseRequestBody error", e);
        }
        return jsonObject.toString();
    }

    /**
     * LinkedHashMap keeps insertion order, so both the JSON copy and the signer see the fields in
     * this fixed order.
     */
    private Map<String, String> buildVerifyFields(String appId) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("os_type", OS_TYPE_ANDROID);
        fields.put("install_id", AppUtils.getInstallId());
        fields.put("app_id", appId);
        fields.put("app_version", AppUtils.getVersionName(SDKConfig.INSTANCE.getContext()));
        fields.put("sdk_version", AppUtils.getSDKVersionName(SDKConfig.INSTANCE.getContext()));
        fields.put("pack_name", SDKConfig.INSTANCE.getConfigParams().getPackName());
        return fields;
    }

    /**
     * Each non-null cached user adds one entry; appId "1001" with appUid 42 gives "1001-42". A
     * missing service gives an empty array, and an exception keeps the entries added so far.
     */
    private JSONArray buildPlatOpenIds(String appId) {
        JSONArray arr = new JSONArray();
        try {
            AccountService accountService = ServiceManager.getInstance().get(AccountService.class);
            if (accountService != null) {
                for (User user : accountService.getCachedLoginUsers()) {
                    if (user != null) {
                        arr.put(appId + "-" + user.getAppUid());
                    }
                }
            }
        } catch (Exception e) {
            LLog.w(TAG, "buildPlatOpenIds error", e);
        }
        return arr;
    }

    /**
     * A digits-only id is stored as a number, so "1001" becomes 1001, and anything else stays a
     * string. A digit string too large for a long makes parseLong throw, which callers catch.
     */
    private void putAppId(JSONObject jsonObject, String appId) throws JSONException {
        if (!TextUtils.isEmpty(appId) && TextUtils.isDigitsOnly(appId)) {
            jsonObject.put("app_id", Long.parseLong(appId));
            return;
        }
        jsonObject.put("app_id", appId);
    }
}
