/*
 * Fallback implementation of region-specific features; subclasses override the methods. Every
 * method taking an SDKRemoteCallback, except getFireBaseID, goes through notSupported.
 * notSupported logs and reports success false, code -1 and a "<name> not supported" message via
 * callbackRemote. getFireBaseID and initFirebaseId report empty IDs, and the remaining methods
 * only log or return fixed values. callbackRemote is the shared, protected delivery path that
 * overrides can reuse.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.galnotra.sdk.base.service.SDKRemoteCallback;
import com.galnotra.sdk.common.callback.DeviceQueryCallback;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

/**
 * 区域相关功能（海外三方分享、商品查询、Firebase 等）的代理。
 * 本类为没有区域实现时的默认行为：带回调的调用以失败（-1，不支持）回调，其余为空操作。
 * 海外实现为 com.galnotra.sdk.abroad.LilithSDKAbroadProxy。
 */
public class LilithSDKProxy {
    private static final String TAG = "LilithSDKProxy";

    /** 不支持的功能 */
    protected static final int CODE_NOT_SUPPORTED = -1;

    public LilithSDKProxy() {
    }

    /**
     * 回调结果，异常只记录
     *
     * @param msg 放在结果 Bundle 的 "message" 中
     */
    protected void callbackRemote(SDKRemoteCallback callback, boolean success, int code, String msg, Bundle data) {
        // A null callback drops the result, message included.
        if (callback == null) {
            return;
        }
        // When data is given, that same Bundle gets the message added and is passed on. A
        // "message" already in it is kept, and msg is ignored.
        Bundle bundle = data != null ? data : new Bundle();
        if (msg != null && !bundle.containsKey("message")) {
            bundle.putString("message", msg);
        }
        // Exceptions thrown by the receiver are only logged, so a failing callback does not
        // propagate to the caller of the proxy method.
        try {
            callback.onResult(success, code, bundle);
        } catch (Exception e) {
            LLog.w(TAG, "callbackRemote error", e);
        }
    }

    private void notSupported(String name, SDKRemoteCallback callback) {
        LLog.w(TAG, name + " not supported");
        // Example: querySkuItemDetails ends as onResult(false, -1, Bundle{message:
        // "querySkuItemDetails not supported"}).
        callbackRemote(callback, false, CODE_NOT_SUPPORTED, name + " not supported", null);
    }

    public void initFirebaseId(Context context, CommonResultCallback<String> callback) {
        // Reports an empty string as the ID right away, on the calling thread. Nothing is reported
        // for a null callback.
        if (callback != null) {
            callback.onCallback("");
        }
    }

    /**
     * @return 9 (SERVICE_INVALID)，没有 Google Play 服务
     */
    public int isGooglePlayServiceAvailable(Context context) {
        return 9;
    }

    public void querySkuItemDetails(String[] items, SDKRemoteCallback callback) {
        notSupported("querySkuItemDetails", callback);
    }

    public void querySkuItemDetailsSub(String[] items, SDKRemoteCallback callback) {
        notSupported("querySkuItemDetailsSub", callback);
    }

    /**
     * Only logs; the goods info is not stored anywhere.
     */
    public void setGoogleGoodInfo(String packageOrDiamondPkgId, boolean isPackage, String orderId) {
        LLog.w(TAG, "setGoogleGoodInfo not supported");
    }

    public void getThirdPartyToken(Activity activity, LoginType loginType) {
        LLog.w(TAG, "getThirdPartyToken not supported");
    }

    public void startProtocolViewV2Confirm(Activity activity) {
        LLog.w(TAG, "startProtocolViewV2Confirm not supported");
    }

    public void facebookQueryFriends(Activity activity, SDKRemoteCallback callback) {
        notSupported("facebookQueryFriends", callback);
    }

    public void facebookShareVideo(Activity activity, String videoUrl, SDKRemoteCallback callback) {
        notSupported("facebookShareVideo", callback);
    }

    /**
     * These overloads fill missing arguments with null, and the caption with an empty string. All
     * of them end in the four-argument form, which reports not supported to the callback if there
     * is one.
     */
    public void facebookSharePhoto(Activity activity) {
        facebookSharePhoto(activity, null, null);
    }

    public void facebookSharePhoto(Activity activity, SDKRemoteCallback callback) {
        facebookSharePhoto(activity, null, callback);
    }

    public void facebookSharePhoto(Activity activity, String imageUrl) {
        facebookSharePhoto(activity, imageUrl, null);
    }

    public void facebookSharePhoto(Activity activity, String imageUrl, SDKRemoteCallback callback) {
        facebookSharePhoto(activity, "", imageUrl, callback);
    }

    public void facebookSharePhoto(Activity activity, String caption, String imageUrl, SDKRemoteCallback callback) {
        notSupported("facebookSharePhoto", callback);
    }

    /**
     * Without a callback the six-argument form still logs, and callbackRemote then returns early.
     */
    public void facebookShareLink(Activity activity, String link, String imageUrl, String title, String desc) {
        facebookShareLink(activity, link, imageUrl, title, desc, null);
    }

    public void facebookShareLink(Activity activity, String link, String imageUrl, String title, String desc, SDKRemoteCallback callback) {
        notSupported("facebookShareLink", callback);
    }

    public void facebookGameRequest(Activity activity, String typeId, String title, String message, String obj, int applyUsers, SDKRemoteCallback callback) {
        notSupported("facebookGameRequest", callback);
    }

    public void facebookPullGameRequests(String typeId, int page, SDKRemoteCallback callback) {
        notSupported("facebookPullGameRequests", callback);
    }

    public void discordShare(Activity activity, int actionId, String text, String filePath, SDKRemoteCallback callback) {
        notSupported("discordShare", callback);
    }

    public void instagramShare(Activity activity, int actionId, String filePath, SDKRemoteCallback callback) {
        notSupported("instagramShare", callback);
    }

    public void instagramShareToStories(Activity activity, String stickFilePath, String backgroundFilePath, SDKRemoteCallback callback) {
        notSupported("instagramShareToStories", callback);
    }

    public void twitterShareText(Activity activity, String text, SDKRemoteCallback callback) {
        notSupported("twitterShareText", callback);
    }

    public void twitterSharePhoto(Activity activity, String text, String filePath, SDKRemoteCallback callback) {
        notSupported("twitterSharePhoto", callback);
    }

    public void twitterShareVideo(Activity activity, String text, String filePath, SDKRemoteCallback callback) {
        notSupported("twitterShareVideo", callback);
    }

    public void acquireThirdPartyUserInfo(LoginType loginType, SDKRemoteCallback callback) {
        notSupported("acquireThirdPartyUserInfo", callback);
    }

    /**
     * Returns an empty string rather than null.
     */
    public String getFirebaseToken() {
        return "";
    }

    /**
     * 结果 Bundle 中 "firebase_id" 为空串
     */
    public void getFireBaseID(SDKRemoteCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("firebase_id", "");
        // msg is null, so no "message" key is added. The result is success with code 0 and an
        // empty firebase_id.
        callbackRemote(callback, true, 0, null, bundle);
    }

    public void queryThirdPartUserInfo() {
        LLog.w(TAG, "queryThirdPartUserInfo not supported");
    }

    public void queryDeviceIdIsRegister(DeviceQueryCallback callback) {
        if (callback != null) {
            // DeviceQueryCallback receives false with code -1 directly, not through a Bundle.
            callback.onResult(false, CODE_NOT_SUPPORTED);
        }
    }
}
