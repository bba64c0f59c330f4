/*
 * Implements the overseas hooks of a base SDK proxy, routing store queries, Google Play checks,
 * third-party login data, Firebase IDs, social sharing and game-request paging to other SDK parts.
 * Numbered components from ManagerCenter or SDKRuntime are called by method-name strings through
 * invoke. Share and token flows start an Activity whose intent carries integer action codes and a
 * bundle of share fields. Results return through SDKRemoteCallback, either directly, through
 * callbackRemote, or later through a key from RemoteCallbackManager. Store queries and
 * game-request pulls run on the runtime's sub-thread handler or short task executor, so their
 * callbacks can arrive on another thread. The class holds no instance state; all shared state
 * lives in the singletons it calls.
 */
package com.galnotra.sdk.abroad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.Callback;
import com.galnotra.sdk.CommonResultCallback;
import com.galnotra.sdk.LilithSDKProxy;
import com.galnotra.sdk.abroad.activity.GetThirdPartyTokenActivity;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.ActionHandleActivity;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.QueryDeviceRegisterHandler;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.QueryThirdUserInfoManager;
import com.galnotra.sdk.base.model.GameRequestResponse;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.network.JsonResponse;
import com.galnotra.sdk.base.network.ProxyCheckRequestListener;
import com.galnotra.sdk.base.report.FirebaseService;
import com.galnotra.sdk.base.service.SDKRemoteCallback;
import com.galnotra.sdk.base.share.RemoteCallbackManager;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.common.callback.DeviceQueryCallback;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.ServerConstants;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ReportUtil;
import com.galnotra.sdk.compliance.useragreement.ProtocolUI;

import java.util.HashMap;
import java.util.Map;

public class LilithSDKAbroadProxy extends LilithSDKProxy {

    private static final String TAG = "LilithSDKAbroadProxy";

    /**
     * Relative server path used three ways by pullGameRequests: as the HTTPS request path, as the
     * key given to JsonResponse.parseData, and as an argument to ProxyCheckRequestListener.
     */
    private static final String FILE_REQUEST_PULL_APP_REQUESTS = "/v2/api/sdk/relation/get_requests";   // 获取应用间请求消息列表
    private static final String FILE_REQUEST_PAY_DB = "/v2/api/sdk/pay/consume_lilith_points";

    /**
     * Looks up FirebaseService through ServiceManager. When no implementation is registered, it
     * reports an empty string synchronously on the caller's thread instead of failing, so callers
     * such as getFireBaseID always receive a value.
     */
    @Override
    public void initFirebaseId(Context context, CommonResultCallback callback) {
        FirebaseService firebaseService = ServiceManager.getInstance().get(FirebaseService.class);
        if (firebaseService == null) {
            callback.onCallback("");
        } else {
            firebaseService.initFirebaseId(context, callback);
        }
    }

    @Override
    public int isGooglePlayServiceAvailable(Context context) {
        // Asks component 2 by invoke name and unboxes the returned Object into an int. If the
        // component is missing, or invoke or the cast throws, the same fallback value 9 is
        // returned, so callers cannot tell these cases apart from a real 9.
        BaseManager pluginManager = ManagerCenter.getInstance().getComponent(2);
        if (pluginManager != null) {
            try {
                return (int) pluginManager.invoke("isGooglePlayServiceAvailable");
            } catch (Exception e) {
                LLog.e(TAG, "isGooglePlayServiceAvailable exception", e);
                return 9;
            }
        }
        return 9;
    }

    @Override
    public void querySkuItemDetails(final String[] items, SDKRemoteCallback callback) {
        // Accepts 1 to 20 product ids. For example, 21 ids or a null array report false with code
        // 3 at once, and no background work is queued.
        if (items == null || items.length <= 0 || items.length > 20) {
            callbackRemote(callback, false, 3, "productId parameter is null or over 20 ", null);
            return;
        }
        // Posted to the sub-thread handler so the caller returns at once. items is final so the
        // Runnable can capture it.
        SDKRuntime.getInstance().getThreadManager().getSubThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                BaseManager payManager = ManagerCenter.getInstance().getComponent(0);
                // When component 0 is not registered, the Runnable returns without calling
                // callback.
                if (payManager == null) return;
                // The "inapp" argument is the only difference from querySkuItemDetailsSub, which
                // passes "subs".
                payManager.invoke("queryItems", "inapp", items, callback);
            }
        });
    }

    @Override
    public void querySkuItemDetailsSub(final String[] items, SDKRemoteCallback callback) {
        if (items == null || items.length <= 0 || items.length > 20) {
            callbackRemote(callback, false, 3, "productId parameter is null or over 20 ", null);
            return;
        }
        SDKRuntime.getInstance().getThreadManager().getSubThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                BaseManager payManager = ManagerCenter.getInstance().getComponent(0);
                if (payManager == null) return;
                // Same flow as querySkuItemDetails, with "subs" as the product type.
                payManager.invoke("queryItems", "subs", items, callback);
            }
        });
    }

    @Override
    public void setGoogleGoodInfo(String packageOrDiamondPkgId, boolean isPackage, String orderId) {
        // A null or empty id is ignored. Any exception from lookup or invoke is printed and
        // swallowed, so the caller never sees a failure.
        if (TextUtils.isEmpty(packageOrDiamondPkgId)) return;
        try {
            BaseManager payManager = ManagerCenter.getInstance().getComponent(0);
            if (payManager == null) return;
            payManager.invoke("setGoogleGoodInfo", packageOrDiamondPkgId, isPackage, orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getThirdPartyToken(Activity activity, LoginType loginType) {
        // A null activity is a no-op. loginType is dereferenced for its code, so it must not be
        // null.
        if (activity == null) return;
        Intent intent = new Intent(activity, GetThirdPartyTokenActivity.class);
        intent.putExtra("type", loginType.getLoginType());
        activity.startActivity(intent);
    }

    @Override
    public void startProtocolViewV2Confirm(Activity activity) {
        // The trace log is written before the null check, so calls with a null activity are still
        // logged.
        LLog.reportTraceLog("lilith", "custom call startProtocolViewV2Confirm");
        if (activity == null) return;
        ProtocolUI.INSTANCE.showProtocolByUser(activity);
    }

    @Override
    public void facebookQueryFriends(Activity activity, SDKRemoteCallback callback) {

    }

    /**
     * If callback registration throws, callbackKey stays null. The intent then carries no callback
     * key, but the share screen still opens.
     */
    @Override
    public void facebookShareVideo(Activity activity, String videoUrl, SDKRemoteCallback callback) {
        if (activity == null) return;
        String callbackKey = null;
        if(callback != null) {
            try {
                callbackKey = RemoteCallbackManager.getInstance().registerRemoteCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        intent.putExtra("action_id", 13);
        intent.putExtra("action_type", LoginType.TYPE_FACEBOOK_LOGIN);
        if(!TextUtils.isEmpty(callbackKey)){
            intent.putExtra("action_callback_key", callbackKey);
        }
        Bundle bundle = new Bundle();
        // An empty videoUrl leaves the bundle without a file path, yet action 13 is still
        // launched.
        if(!TextUtils.isEmpty(videoUrl)) {
            bundle.putString("share_file_path", videoUrl);
        }
        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    @Override
    public void facebookSharePhoto(Activity activity) {
        // The overloads all funnel into the four-argument form. A missing callback or image
        // becomes null, and a missing caption becomes "", which TextUtils.isEmpty then skips.
        facebookSharePhoto(activity, null, null);
    }

    @Override
    public void facebookSharePhoto(Activity activity, SDKRemoteCallback callback) {
        facebookSharePhoto(activity, null, callback);
    }

    @Override
    public void facebookSharePhoto(Activity activity, String imageUrl) {
        facebookSharePhoto(activity, imageUrl, null);
    }

    @Override
    public void facebookSharePhoto(Activity activity, String imageUrl, SDKRemoteCallback callback) {
        facebookSharePhoto(activity, "", imageUrl, callback);
    }

    @Override
    public void facebookSharePhoto(Activity activity, String caption, String imageUrl, SDKRemoteCallback callback) {
        // Uses action 10 with Facebook as the action type. The caption and image go into the
        // bundle only when non-empty.
        if (activity == null) return;
        String callbackKey = null;
        if(callback != null) {
            try {
                callbackKey = RemoteCallbackManager.getInstance().registerRemoteCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        intent.putExtra("action_id", 10);
        intent.putExtra("action_type", LoginType.TYPE_FACEBOOK_LOGIN);
        if(!TextUtils.isEmpty(callbackKey)){
            intent.putExtra("action_callback_key", callbackKey);
        }
        Bundle bundle = new Bundle();
        if(!TextUtils.isEmpty(imageUrl)) {
            bundle.putString("share_file_path", imageUrl);
        }
        if(!TextUtils.isEmpty(caption)) {
            bundle.putString("share_text", caption);
        }
        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    @Override
    public void facebookShareLink(Activity activity, String link, String imageUrl, String title, String desc) {
        facebookShareLink(activity, link, imageUrl, title, desc, null);
    }

    @Override
    public void facebookShareLink(Activity activity, String link, String imageUrl, String title, String desc, SDKRemoteCallback callback) {
        // A link is required. Without it, nothing is launched and no callback is registered.
        if (activity == null || TextUtils.isEmpty(link)) return;
        String callbackKey = null;
        if(callback != null) {
            try {
                callbackKey = RemoteCallbackManager.getInstance().registerRemoteCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        intent.putExtra("action_id", 11);
        intent.putExtra("action_type", LoginType.TYPE_FACEBOOK_LOGIN);
        if(!TextUtils.isEmpty(callbackKey)){
            intent.putExtra("action_callback_key", callbackKey);
        }
        Bundle bundle = new Bundle();
        // share_url is always set. The preview, title and description keys appear only when their
        // values are non-empty.
        bundle.putString("share_url", link);
        if(!TextUtils.isEmpty(imageUrl)) {
            bundle.putString("preview_url", imageUrl);
        }
        if(!TextUtils.isEmpty(title)) {
            bundle.putString("share_title", title);
        }
        if(!TextUtils.isEmpty(desc)) {
            bundle.putString("share_desc", desc);
        }
        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    @Override
    public void facebookGameRequest(Activity activity, String typeId, String title, String message, String obj, int applyUsers, SDKRemoteCallback callback) {
        // Needs a non-empty typeId. Unlike the share methods, title, message and obj are put into
        // the bundle even when null or empty.
        if (activity == null || TextUtils.isEmpty(typeId)) return;
        String callbackKey = null;
        if(callback != null) {
            try {
                callbackKey = RemoteCallbackManager.getInstance().registerRemoteCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        intent.putExtra("action_id", 3);
        intent.putExtra("action_type", LoginType.TYPE_FACEBOOK_LOGIN);
        if(!TextUtils.isEmpty(callbackKey)){
            intent.putExtra("action_callback_key", callbackKey);
        }
        Bundle bundle = new Bundle();
        bundle.putString("request_type_id", typeId);
        bundle.putString("share_title", title);
        bundle.putString("share_desc", message);
        bundle.putString("request_ext", obj);
        // applyUsers is forwarded unchanged as an int flag. This method does not interpret it.
        bundle.putInt("request_target_flag", applyUsers);
        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    @Override
    public void facebookPullGameRequests(String typeId, int page, SDKRemoteCallback callback) {
        // Results only travel through callback, so a null callback ends the call early. The try
        // catches only synchronous throws; errors in the background task are reported through
        // callbackRemote instead.
        if (callback == null) return;
        try {
            pullGameRequests(typeId, page, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void discordShare(Activity activity, int actionId, String text, String filePath,
                             SDKRemoteCallback callback) {
        if (activity == null) return;
        String callbackKey = null;
        if(callback != null) {
            try {
                callbackKey = RemoteCallbackManager.getInstance().registerRemoteCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Bundle bundle = new Bundle();
        // filePath and text are put into the bundle without empty checks, unlike the Facebook
        // share methods.
        bundle.putString("share_file_path", filePath);
        bundle.putString("share_text", text);
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        intent.putExtra("action_bundle", bundle);
        intent.putExtra("action_type", LoginType.TYPE_DISCORD_LOGIN);
        // Only actionId 13 or 10 is copied into the intent. Any other value leaves action_id
        // absent.
        if(actionId == 13) {
            intent.putExtra("action_id", 13);
        } else if(actionId == 10) {
            intent.putExtra("action_id", 10);
        }
        if(!TextUtils.isEmpty(callbackKey)){
            intent.putExtra("action_callback_key", callbackKey);
        }
        activity.startActivity(intent);
    }

    @Override
    public void instagramShare(Activity activity, int actionId, String filePath, SDKRemoteCallback callback) {
        if (activity == null) return;
        String callbackKey = null;
        if(callback != null) {
            try {
                callbackKey = RemoteCallbackManager.getInstance().registerRemoteCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("share_file_path", filePath);
        // ins_share_type 1 marks a feed share; instagramShareToStories sends 2 with two file paths
        // instead.
        bundle.putInt("ins_share_type", 1);
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        intent.putExtra("action_bundle", bundle);
        intent.putExtra("action_type", LoginType.TYPE_INSTAGRAM_LOGIN);
        if(actionId == 13) {
            intent.putExtra("action_id", 13);
        } else if(actionId == 10) {
            intent.putExtra("action_id", 10);
        }
        if(!TextUtils.isEmpty(callbackKey)){
            intent.putExtra("action_callback_key", callbackKey);
        }
        activity.startActivity(intent);
    }

    @Override
    public void instagramShareToStories(Activity activity, String stickFilePath,
                                        String backgroundFilePath, SDKRemoteCallback callback) {
        if (activity == null) return;
        String callbackKey = null;
        if(callback != null) {
            try {
                callbackKey = RemoteCallbackManager.getInstance().registerRemoteCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Bundle bundle = new Bundle();
        // Both sticker and background paths are stored even if null. Action 10 is fixed here,
        // whatever media is passed.
        bundle.putString("share_background_file_path", backgroundFilePath);
        bundle.putString("share_stick_file_path", stickFilePath);
        bundle.putInt("ins_share_type", 2);
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        intent.putExtra("action_bundle", bundle);
        intent.putExtra("action_type", LoginType.TYPE_INSTAGRAM_LOGIN);
        intent.putExtra("action_id", 10);
        if(!TextUtils.isEmpty(callbackKey)){
            intent.putExtra("action_callback_key", callbackKey);
        }
        activity.startActivity(intent);
    }

    @Override
    public void twitterShareText(Activity activity, String text, SDKRemoteCallback callback) {
        // Share type 1 maps to action 11 in twitterShare and carries no file path.
        twitterShare(activity, 1, text, null, callback);
    }

    @Override
    public void twitterSharePhoto(Activity activity, String text, String filePath, SDKRemoteCallback callback) {
        // Share type 0 maps to action 10 with filePath in the bundle.
        twitterShare(activity, 0, text, filePath, callback);
    }

    @Override
    public void twitterShareVideo(Activity activity, String text, String filePath, SDKRemoteCallback callback) {
        // Share type 2 maps to action 13. For example, twitterShareVideo(a, "hi", "/v.mp4", cb)
        // sends action 13 with share_file_path "/v.mp4" and share_text "hi".
        twitterShare(activity, 2, text, filePath, callback);
    }

    /**
     * shareType: 0 photo, 1 text, 2 video
     */
    private void twitterShare(Activity activity, int shareType, String text, String filePath, SDKRemoteCallback callback) {
        if (activity == null) {
            return;
        }
        String callbackKey = null;
        if(callback != null) {
            try {
                callbackKey = RemoteCallbackManager.getInstance().registerRemoteCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        Bundle bundle = new Bundle();
        // Photo and video are tested explicitly; any other shareType, including 1, falls into the
        // text branch.
        if(shareType == 0) {
            intent.putExtra("action_id", 10);
            bundle.putString("share_file_path", filePath);
        } else if(shareType == 2) {
            intent.putExtra("action_id", 13);
            bundle.putString("share_file_path", filePath);
        } else {
            intent.putExtra("action_id", 11);
        }
        intent.putExtra("action_type", LoginType.TYPE_TWITTER_LOGIN);
        if(!TextUtils.isEmpty(callbackKey)){
            intent.putExtra("action_callback_key", callbackKey);
        }
        // share_text is set for every share type, even when text is null.
        bundle.putString("share_text", text);
        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    @Override
    public void acquireThirdPartyUserInfo(LoginType loginType, SDKRemoteCallback callback) {
        // A null loginType is ignored silently, and the callback is never called. The "LoginType"
        // key must match the key the Bundle overload reads.
        if(loginType != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("LoginType", loginType);
            try {
                acquireThirdPartyUserInfo(bundle, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getFirebaseToken() {
        // Reads with the context held by SDKConfig rather than a caller-supplied one.
        return ReportUtil.INSTANCE.getFirebaseTokenFromSp(SDKConfig.INSTANCE.getContext());
    }

    @Override
    public void getFireBaseID(SDKRemoteCallback callback) {
        try {
            // Always reports success with code 0. For example, with no FirebaseService registered,
            // the bundle holds firebase_id "" and the result is true, 0.
            initFirebaseId(SDKConfig.INSTANCE.getContext(), new CommonResultCallback<String>() {
                @Override
                public void onCallback(String data) {
                    Bundle bundle = new Bundle();
                    bundle.putString("firebase_id", data);
                    callback.onResult(true, 0, bundle);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void queryThirdPartUserInfo() {
        try {
            // A new QueryThirdUserInfoManager is built per call. Exceptions are printed and not
            // passed to the caller.
            QueryThirdUserInfoManager queryThirdUserInfoManager = new QueryThirdUserInfoManager();
            queryThirdUserInfoManager.queryThirdInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取第三方用户信息
     * @param bundle
     * @param callback
     */
    public void acquireThirdPartyUserInfo(Bundle bundle, final SDKRemoteCallback callback) {
        // Bundle entry point, also used by the LoginType overload. A missing key or a null value
        // ends with code 3.
        LoginType loginType = null;
        if(bundle != null && bundle.containsKey("LoginType")) {
            loginType = (LoginType) bundle.getSerializable("LoginType");
        }
        if(loginType == null) {
            if(callback != null) {
                callback.onResult(false, 3, null);
            }
            return;
        }
            switch (loginType) {
                case TYPE_FACEBOOK_LOGIN:
                    // Uses SDKRuntime.getManager(1), a different lookup from the
                    // ManagerCenter.getComponent calls used elsewhere in this class.
                    BaseManager facebookManger = SDKRuntime.getInstance()
                            .getManager(1);
                    if(facebookManger != null) {
                        // Adapts the manager's Callback to the SDKRemoteCallback, passing success,
                        // code and data unchanged. Exceptions thrown by the caller's callback are
                        // caught so they do not escape into the manager.
                        facebookManger.invoke("acquireThirdPartyInfo", new Callback() {
                            @Override
                            public void onCallback(boolean isSuccess, int errCode, Bundle data) {
                                if(callback != null) {
                                    try {
                                        callback.onResult(isSuccess, errCode, data);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } else if(callback != null) {
                        // Code -1 means the manager for this login type is unavailable, which is
                        // distinct from code 3 for an unsupported type.
                        callback.onResult(false, -1, null);
                    }
                    break;
                // Every login type other than Facebook ends here with code 3, the same code as a
                // missing type.
                default:
                    if(callback != null) {
                        callback.onResult(false, 3, null);
                    }
                    break;
        }
    }

    /**
     * 依据 game-requestId 拉取应用间请求消息
     * @param typeId
     * @param pageIndex
     */
    public void pullGameRequests(final String typeId, final int pageIndex,
                                 final SDKRemoteCallback callback) {
        // Checked before any thread hop. For example, typeId "abc" with pageIndex 0 reports false,
        // 3, "Invalid parameter" at once; pages start at 1.
        if(TextUtils.isEmpty(typeId) || pageIndex < 1) {
            callbackRemote(callback, false, 3, "Invalid parameter", null);
            return;
        }
        // Runs on the short task executor, so the current-user lookup and request setup happen off
        // the calling thread.
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                User user = UserManager.getInstance().getCurrentUser();
                if(user == null) {
                    // Code 4 marks the no-user case. The request needs the user's uid and token.
                    callbackRemote(callback, false, 4, "No user logged in", null);
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("req_id", typeId);
                // Numbers are turned into decimal strings by concatenation, so page 2 is sent as
                // "2".
                params.put("page", "" + pageIndex);
                params.put("app_uid", "" + user.getAppUid());
                params.put("app_token", user.getAppToken());
                HttpsEngine.HttpRequestListener requestListener = new HttpsEngine.HttpRequestListener() {
                    @Override
                    public void onSuccess(int requestId, String response, Bundle extra) {

                        // A null parse result is reported as -1 "Err unknown". A server-side
                        // failure passes through the server's own code and message.
                        JsonResponse jsonResponse = JsonResponse.parseData(FILE_REQUEST_PULL_APP_REQUESTS, response);
                        if(jsonResponse == null) {
                            callbackRemote(callback, false, -1, "Err unknown", null);
                            return;
                        }
                        if( !jsonResponse.isSuccess()) {
                            callbackRemote(callback, false, jsonResponse.getErrCode(), jsonResponse.getErrMsg(), null);
                            return;
                        }
                        Bundle bundle = new Bundle();
                        // The response data is parsed into GameRequestResponse and handed back as
                        // a Serializable under the key "GameRequestResponse" with code 0.
                        GameRequestResponse requestResponse = GameRequestResponse.parse(jsonResponse.getData());
                        bundle.putSerializable("GameRequestResponse", requestResponse);
                        callbackRemote(callback, true, 0, "Success", bundle);

                    }

                    @Override
                    public void onFail(int requestId, Exception error, Bundle extra) {
                        // Any transport failure becomes code -2. The exception itself is not
                        // passed on to the callback.
                        callbackRemote(callback, false, -2, "Network err", null);
                    }
                };
                // The listener is wrapped in ProxyCheckRequestListener together with the port,
                // path and params of this request, so the wrapper has what it needs to handle the
                // outcome.
                SDKRuntime.getInstance().getHttpsEngine().postHttpsRequestAsync(FILE_REQUEST_PULL_APP_REQUESTS,
                        params, new ProxyCheckRequestListener(requestListener,
                                ServerConstants.getPort(), FILE_REQUEST_PULL_APP_REQUESTS, params));
            }
        });
    }

    @Override
    public void queryDeviceIdIsRegister(DeviceQueryCallback callback) {
        // Any exception while building or calling the handler is logged and reported as false, -1
        // when callback is not null.
        try {
            QueryDeviceRegisterHandler handler = new QueryDeviceRegisterHandler();
            handler.queryDeviceIsRegister(callback);
        } catch (Exception e) {
            LLog.re(TAG, "queryDeviceIdIsRegister = " + e);
            if (callback != null) {
                callback.onResult(false, -1);
            }
        }
    }
}
