/*
 * Connects a web page's JavaScript to the SDK. Each JSCall-tagged method takes a JSON params
 * object and a JsCallback, reads optional fields, and forwards them to the LilithSDK singleton.
 * Replies go back two ways: get_device_info and query_skus answer through the callback, while
 * login, link, pay and notification outcomes arrive on the observer or the customer-service
 * listener and go out as named events through sendEvent. The observer is registered in the
 * constructor and removed in onOwnerDestroyed, which ties its lifetime to the owning activity.
 * Device info is built on the calling thread, completed by GoogleAidTask on a short-task executor,
 * then answered on the main thread.
 */
package com.galnotra.sdk.base.js;

import android.app.Activity;
import android.os.Bundle;

import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.JsBridgeTarget;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LilithSDKWebApi;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.SkuItem;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LilithSDKJSInterface extends JsBridgeTarget implements CustomerServiceInterface.CustomerServiceListener {
    /**
     * Turns SDK outcome callbacks into JSON events for the page. Each handler calls sendEvent
     * after its try block, so the event is still sent if a put threw, though it may lack some
     * fields.
     */
    public final SDKObserver observer = new SDKObserver() {
        /**
         * Returns whether the binding status succeeded or failed. If it succeeds, return the authorization information.
         * 返回绑定状态,成功或者失败，如果成功，带有授权信息。
         * @param auth success: true; failed: false
         * @param uid  user id
         * @param token user token
         * @param loginType Authorization type
         */
        @Override
        public void onBindFinish(boolean auth, long uid, String token, LoginType loginType) {
            JSONObject jsonObject = new JSONObject();
            try {
                // On success the link event carries loginType, appUid and appToken. On failure it
                // carries only an error object with code -1.
                if (auth) {
                    JSONObject typeObj = new JSONObject();
                    typeObj.put("loginTypeValue", loginType.getLoginType());
                    typeObj.put("authTypeValue", loginType.getAuthType());
                    jsonObject.put("loginType", typeObj);
                    // The uid is sent as a string, so a 64-bit id keeps full precision in
                    // JavaScript.
                    jsonObject.put("appUid", String.valueOf(uid));
                    jsonObject.put("appToken", token);
                } else {
                    JSONObject error = new JSONObject();
                    error.put("code", -1);
                    error.put("message", "Link failed");
                    jsonObject.put("error", error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendEvent("link", jsonObject);
        }

        /**
         * Returns the login authorization error message after a failed login.
         * 登录失败返回登录授权错误信息。
         */
        @Override
        public void onLoginFailed(LoginType loginType, int errCode) {
            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject error = new JSONObject();
                error.put("code", errCode);
                // The message is always empty here, so the page must rely on code, which is the
                // SDK error code passed in.
                error.put("message", "");
                jsonObject.put("error", error);

                JSONObject typeObj = new JSONObject();
                typeObj.put("loginTypeValue", loginType.getLoginType());
                typeObj.put("authTypeValue", loginType.getAuthType());
                jsonObject.put("loginType", typeObj);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Failure and success share the login event name. The page tells them apart by whether
            // an error object is present.
            sendEvent("login", jsonObject);
        }

        /**
         * Return the login authorization information after successful login.
         * 登录成功返回登录授权信息。
         * @param uid  用户ID
         * @param token 用户token
         * @param loginType 授权类型
         */
        @Override
        public void onLoginFinish(long uid, String token, LoginType loginType) {
            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject typeObj = new JSONObject();
                typeObj.put("loginTypeValue", loginType.getLoginType());
                typeObj.put("authTypeValue", loginType.getAuthType());
                jsonObject.put("loginType", typeObj);
                jsonObject.put("appUid", String.valueOf(uid));
                jsonObject.put("appToken", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            sendEvent("login", jsonObject);
        }


        /**
         * Payment return。
         * 支付回调。
         * @param success success:true; failed:false
         * @param skuId payment item
         */
        @Override
        public void onPayFinish(boolean success, int errCode, String skuId, PayType payType) {
            JSONObject jsonObject = new JSONObject();
            try {
                // payValue carries errCode on both success and failure, so the raw code is always
                // available and the error object added below only flags failure.
                jsonObject.put("payValue", errCode);
                jsonObject.put("productId", skuId);
                jsonObject.put("payType", payType.getPayType());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Failure adds an error with the fixed code -1 next to payValue. For example,
            // success=false with errCode=7 yields payValue 7 and error.code -1.
            if (!success) {
                try {
                    JSONObject error = new JSONObject();
                    error.put("code", -1);
                    error.put("message", "Pay failed");
                    jsonObject.put("error", error);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            sendEvent("pay", jsonObject);
        }


    };

    /**
     * Removes the observer when the activity holding the web view is destroyed.
     */
    @Override
    protected void onOwnerDestroyed() {
        // Pairs with addSDKObserver in the constructor; without this call the observer stays
        // registered after the page's owner is gone.
        LilithSDK.getInstance().removeSDKObserver(observer);
    }

    public LilithSDKJSInterface(Activity activity, LilithSDKWebApi.ILilithWebView client) {
        super(activity, client);
        // Each construction registers its own observer, so every bridge instance must be torn down
        // through onOwnerDestroyed.
        LilithSDK.getInstance().addSDKObserver(observer);
    }

    @Override
    public void onReceiveNotification(int count) {
        // Forwards the customer-service count as a receive_notification event; for example, count
        // 3 becomes {"count":3}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("receive_notification", jsonObject);

    }

    @JSCall(name = "get_device_info")
    public void getDeviceInfo(JSONObject params, final JsCallback callback) {
        // The reply is built in stages: OS fields always, app and id fields only when an activity
        // is attached, then the advertising id on a background thread before the callback fires.
        JSONObject result = new JSONObject();

        try {
            result.put("os_version", DeviceUtils.getOSVersion());
            result.put("os_type", "android");
            result.put("device_model", DeviceUtils.getDeviceModel());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no activity the reply holds only the three OS fields, because GoogleAidTask also
        // skips the ad id when the activity is null.
        Activity ctx = getActivity();
        if (ctx != null) {
            try {
                result.put("package_name", ctx.getPackageName());
                result.put("android_id", DeviceUtils.getAndroidId(ctx));
                // Both keys receive the same version code, as a string.
                result.put("app_versoin", String.valueOf(AppUtils.getVersionCode(ctx)));
                result.put("app_version",String.valueOf(AppUtils.getVersionCode(ctx)));
                result.put("new_package_name", DeviceUtils.getCbtPackageName());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Each optional id is put only when non-null, so the page sees a missing key rather
            // than a null value.
            String appId = LilithSDK.getInstance().getAppId();
            if (appId != null) {
                try {
                    result.put("app_id", appId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // game_id is filled from getAppId too, so when present it always equals app_id.
            String gameId = LilithSDK.getInstance().getAppId();
            if (gameId != null) {
                try {
                    result.put("game_id", gameId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String channelId = AppUtils.getChannelID(ctx);
            if (channelId != null) {
                try {
                    result.put("channel_id", channelId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        // The advertising id is fetched off the main thread; the callback is then posted back to it
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new GoogleAidTask(this, ctx, result, callback));
    }

    @JSCall(name = "conversation")
    public void showConversation(JSONObject params, final JsCallback callback) {

    }

    @JSCall(name = "faq")
    public void showFAQs(JSONObject params, final JsCallback callback) {

    }

    @JSCall(name = "set_language")
    public void setLanguage(JSONObject params, final JsCallback callback) {
        // Splits on underscore and uses at most the first two parts: "zh_CN" gives
        // Locale("zh","CN"), "en" gives Locale("en"), and "zh_Hans_CN" gives Locale("zh","Hans").
        // A string of only underscores splits to an empty array and is ignored. No reply is sent
        // through callback.
        if (params != null && params.has("language")) {
            String language = params.optString("language");
            String[] parts = language.split("_");
            if (parts.length > 0) {
                String ln = parts[0];
                String cn = null;
                if (parts.length > 1) {
                    cn = parts[1];
                }
                Locale locale;
                if (cn == null) {
                    locale = new Locale(ln);
                } else {
                    locale = new Locale(ln, cn);
                }
                LilithSDK.getInstance().setLocale(locale);
            }
        }
    }

    @JSCall(name = "pay")
    public void pay(JSONObject params, final JsCallback callback) {
        // An absent productId or ext stays null and is passed to startPay as null. callback is not
        // used; the only pay result this class emits is the pay event from onPayFinish.
        String productId = null;
        String ext = null;
        if (params != null) {
            if (params.has("productId")) {
                productId = params.optString("productId");
            }
            if (params.has("ext")) {
                ext = params.optString("ext");
            }
        }
        LilithSDK.getInstance().startPay(getActivity(), productId, ext);
    }

    @JSCall(name = "login")
    public void login(JSONObject params, final JsCallback callback) {
        // callback is not used; login outcomes are emitted as the observer's login event.
        LilithSDK.getInstance().startLogin(getActivity());
    }

    @JSCall(name = "query_skus")
    public void querySkus(JSONObject params, final JsCallback callback) {
        // productIdsArray stays null when productIds is missing, not an array, or empty, and that
        // null is passed to querySkuItemDetails.
        String[] productIdsArray = null;
        if (params != null && params.has("productIds")) {
            JSONArray productIds = params.optJSONArray("productIds");
            if (productIds != null && productIds.length() > 0) {
                productIdsArray = new String[productIds.length()];
                for (int i = 0; i < productIds.length(); i++) {
                    String productId = productIds.optString(i);
                    productIdsArray[i] = productId;
                }
            }
        }

        // With no JS callback the query is still issued, but with a null remote callback.
        SDKRemoteCallback remoteCallback = null;
        if (callback != null) {
            // Copied into a final local because productIdsArray is reassigned above and so cannot
            // be captured by the anonymous class.
            final String[] finalItems = productIdsArray;
            remoteCallback = new SDKRemoteCallback() {
                @Override
                public void onCallback(boolean result, int errCode, Bundle data) {
                    // A failure, a null bundle or a missing skus key all answer with every
                    // requested id as invalidProductIds. For example, a failed request for
                    // ["a","b"] gives {"invalidProductIds":["a","b"]}; with no ids requested the
                    // array is empty.
                    if (!result || data == null || !data.containsKey("skus")) {
                        JSONArray invalidArray = new JSONArray();
                        if (finalItems != null && finalItems.length > 0) {
                            for (String pid : finalItems) {
                                invalidArray.put(pid);
                            }
                        }
                        JSONObject returnObj = new JSONObject();
                        try {
                            returnObj.put("invalidProductIds", invalidArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onResult("query_skus", getWebView(), returnObj);
                        return;
                    }

                    JSONArray skuArray = new JSONArray();
                    // Unchecked cast: the bundle's skus value is assumed to be a List of SkuItem.
                    List<SkuItem> skus = (List<SkuItem>) data.getSerializable("skus");
                    if (skus != null && !skus.isEmpty()) {
                        for (SkuItem skuItem : skus) {
                            if (skuItem != null) {
                                // Maps the store type to a number: inapp becomes 0, subs becomes
                                // 1, and anything else stays -1.
                                int itemType = -1;
                                if ("inapp".equals(skuItem.getType())) {
                                    itemType = 0;
                                } else if ("subs".equals(skuItem.getType())) {
                                    itemType = 1;
                                }

                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("title", skuItem.getTitle());
                                    jsonObject.put("description", skuItem.getDescription());
                                    jsonObject.put("formatPrice", skuItem.getPrice());
                                    jsonObject.put("productId", skuItem.getSku());
                                    jsonObject.put("itemType", itemType);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Null entries are skipped, so skuList can be shorter than the
                                // returned list.
                                skuArray.put(jsonObject);
                            }
                        }
                        JSONObject returnObj = new JSONObject();
                        try {
                            returnObj.put("skuList", skuArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onResult("query_skus", getWebView(), returnObj);
                    } else {
                        JSONArray invalidArray = new JSONArray();
                        if (finalItems != null && finalItems.length > 0) {
                            for (String pid : finalItems) {
                                invalidArray.put(pid);
                            }
                        }
                        JSONObject returnObj = new JSONObject();
                        try {
                            returnObj.put("invalidProductIds", invalidArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onResult("query_skus", getWebView(), returnObj);
                    }

                }
            };
        }
        LilithSDK.getInstance().querySkuItemDetails(productIdsArray, remoteCallback);
    }

    @JSCall(name = "report")
    public void report(JSONObject params, final JsCallback callback) {
        // A null params is ignored. Non-string args entries are turned into strings by optString,
        // empty args become a null array, and a missing name is passed as an empty string.
        if (params == null) {
            return;
        }
        String[] paramsArray = null;
        if (params.has("args")) {
            JSONArray params1 = params.optJSONArray("args");
            if (params1 != null && params1.length() > 0) {
                paramsArray = new String[params1.length()];
                for (int i = 0; i < params1.length(); i++) {
                    String param = params1.optString(i);
                    paramsArray[i] = param;
                }
            }
        }
        LilithSDK.getInstance().reportToLilithImmediate(params.optString("name"),paramsArray);
    }

    @JSCall(name = "ua_report")
    public void uaReport(JSONObject params, final JsCallback callback) {
        if (params == null) {
            return;
        }
        String[] paramsArray = null;
        if (params.has("args")) {
            JSONArray params1 = params.optJSONArray("args");
            if (params1 != null && params1.length() > 0) {
                paramsArray = new String[params1.length()];
                for (int i = 0; i < params1.length(); i++) {
                    String param = params1.optString(i);
                    paramsArray[i] = param;
                }
            }
        }
        // token, like name, becomes an empty string when absent.
        LilithSDK.getInstance().report(params.optString("name"),params.optString("token"),paramsArray);
    }

    @JSCall(name = "ua_report_revenue")
    public void uaReportRevenue(JSONObject params, final JsCallback callback) {
        if (params == null) {
            return;
        }
        String[] paramsArray = null;
        if (params.has("args")) {
            JSONArray params1 = params.optJSONArray("args");
            if (params1 != null && params1.length() > 0) {
                paramsArray = new String[params1.length()];
                for (int i = 0; i < params1.length(); i++) {
                    String param = params1.optString(i);
                    paramsArray[i] = param;
                }
            }
        }
        // optDouble yields NaN for a missing or non-numeric revenue, and that NaN is passed on
        // unchanged; currency defaults to an empty string.
        LilithSDK.getInstance().reportWithRevenue(params.optString("name"),params.optString("token"),params.optString("currency"),params.optDouble("revenue"),paramsArray);
    }


    @JSCall(name = "terms_of_service")
    public void showTermsOfService(JSONObject params, final JsCallback callback) {
        // Opens the protocol view on the current activity; no reply is sent through callback.
        LilithSDK.getInstance().startProtocolView(getActivity());
    }

    /**
     * Converts page-supplied tags and attributes into a Bundle. Tags become a string list under
     * the key tags only when the array is non-empty, and each attribute key is stored with a typed
     * put.
     */
    private Bundle jsonToBundle(JSONObject params) {
        Bundle extras = new Bundle();
        if (params != null) {
            //标签
            if (params.has("tags")) {
                JSONArray labels = params.optJSONArray("tags");
                if (labels != null && labels.length() > 0){
                    ArrayList<String> tags = new ArrayList<String>();
                    for (int i = 0; i < labels.length(); i++) {
                        String tag = labels.optString(i);
                        if (tag != null) {
                            tags.add(tag);
                        }
                    }
                    extras.putStringArrayList("tags", tags);
                }
            }
            //用户自定义属性
            if (params.has("attributes")) {
                JSONObject attributes = params.optJSONObject("attributes");
                if (attributes != null) {
                    // Only String, Integer, Double, Long and Boolean values are copied, so nested
                    // objects, arrays and JSON null are dropped. For example,
                    // {"vip":true,"lv":3,"x":[1]} yields a boolean vip and an int lv with no x. An
                    // attribute named tags replaces the tag list put above.
                    Iterator iterator = attributes.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        Object value = attributes.opt(key);
                        if (value instanceof String) {
                            extras.putString(key, (String) value);
                        } else if (value instanceof Integer) {
                            extras.putInt(key, ((Integer) value).intValue());
                        } else if (value instanceof Double) {
                            extras.putDouble(key, ((Double) value).doubleValue());
                        } else if (value instanceof Long) {
                            extras.putLong(key, ((Long) value).longValue());
                        } else if (value instanceof Boolean) {
                            extras.putBoolean(key, ((Boolean) value).booleanValue());
                        }
                    }
                }
            }
        }

        return extras;
    }
}
