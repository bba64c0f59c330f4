/*
 * Base for the SDK entry object. It holds the SDK context and lifecycle, picks a region proxy
 * lazily, and gives a default body to every public call. Most account, payment, custom-data and
 * reporting calls only log that the running subclass does not support them, or return null, false
 * or an error result. Region features (third-party sharing, SKU queries, the Firebase id, the
 * protocol view) go through getProxy. Event reports go to each valid reporter from
 * ReportPluginManager, while Chinese sharing goes straight to ParkShareManager. onCreate must run
 * before any call that needs the application.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.handler.IPv6Handler;
import com.galnotra.sdk.base.manager.HeimdallrCaptchaManager;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.model.WBWebObject;
import com.galnotra.sdk.base.report.BaseReportStrategy;
import com.galnotra.sdk.base.service.SDKRemoteCallback;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.core.async.CallResult;
import com.galnotra.sdk.core.async.ResultCallback;
import com.galnotra.sdk.gamekit.share.ParkShareManager;
import com.galnotra.sdk.gamekit.share.ParkShareParam;
import com.galnotra.sdk.gamekit.share.ParkShareType;
import com.galnotra.sdk.lifecycle.SDKLifecycle;
import com.galnotra.sdk.lifecycle.SDKUIState;
import com.galnotra.sdk.payment.LLHPayParams;
import com.galnotra.sdk.payment.LLHPayWay;
import com.galnotra.sdk.payment.cashier.CashierProductInfo;
import com.galnotra.sdk.payment.cashier.LLHStoreKitCashierConfig;
import com.galnotra.sdk.payment.iap.IapProductDetail;
import com.galnotra.sdk.payment.iap.IapProductType;
import com.galnotra.sdk.report.ReportPluginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

/**
 * LilithSDK 的基类：持有 SDK 上下文与生命周期，提供各接口的默认实现。
 * 区域相关的功能（三方分享、商品查询、Firebase ...）转给 {@link LilithSDKProxy}；
 * 有 UI / 无 UI 版本各自覆写登录、支付等接口，这里的默认实现只记录不支持。
 */
public abstract class AbstractLilithSDK {
    private static final String TAG = "AbstractLilithSDK";

    /**
     * The proxy is loaded by name, so the abroad proxy class does not have to be present at
     * runtime.
     */
    private static final String ABROAD_PROXY_CLASS = "com.galnotra.sdk.abroad.LilithSDKAbroadProxy";

    /**
     * The context is replaced in onCreate; until then it is built without an application.
     */
    protected SDKContext mSDKContext;

    protected SDKLifecycle mSDKLifecycle;

    private Application mApplication;

    private Locale mLocale;

    /**
     * volatile supports the double-checked locking in getProxy. onDestroy clears it, so the next
     * getProxy builds a new proxy.
     */
    private volatile LilithSDKProxy mProxy;

    protected AbstractLilithSDK() {
        // Building a context without an application at construction means mSDKContext and
        // mSDKLifecycle are set even before onCreate.
        mSDKContext = new SDKContext(null);
        mSDKLifecycle = mSDKContext.getLifecycle();
    }

    /**
     * 创建 SDK 上下文与生命周期，开始跟踪界面状态
     */
    protected void onCreate(Application application) {
        mApplication = application;
        mSDKContext = new SDKContext(application);
        mSDKLifecycle = mSDKContext.getLifecycle();
        // Registration needs the application, so SDKUIState tracking starts only after onCreate.
        SDKUIState.getInstance().register(application);
    }

    protected void onDestroy() {
        LLog.d(TAG, "onDestroy");
        // Only the proxy is dropped; the application, context and lifecycle stay set.
        mProxy = null;
    }

    /**
     * Null until onCreate has run.
     */
    public Context getContext() {
        return mApplication;
    }

    public Application getApplication() {
        return mApplication;
    }

    public SDKContext getSDKContext() {
        return mSDKContext;
    }

    /**
     * 当前是否在应用的主进程（进程名无法取得时视为主进程）
     */
    public boolean isMainProcess() {
        Application application = mApplication;
        // Before onCreate there is no application, so this returns false.
        if (application == null) {
            return false;
        }
        String processName = AppUtils.getRunningProcessName(application);
        // A process whose name differs from the application's process name returns false. If the
        // name cannot be read (null), the process counts as the main process.
        return processName == null || processName.equals(application.getApplicationInfo().processName);
    }

    /**
     * 海外版本为 LilithSDKAbroadProxy，没有时为默认代理
     */
    protected LilithSDKProxy getProxy() {
        // The read outside the lock serves the common case once a proxy exists. The second read
        // inside the lock stops two threads from each creating a proxy.
        LilithSDKProxy proxy = mProxy;
        if (proxy == null) {
            synchronized (this) {
                proxy = mProxy;
                if (proxy == null) {
                    proxy = createProxy();
                    mProxy = proxy;
                }
            }
        }
        return proxy;
    }

    private LilithSDKProxy createProxy() {
        // Only foreign builds try the abroad proxy. Any failure (class missing, a class that is
        // not a LilithSDKProxy, a constructor error) is logged, and the default proxy is used.
        if (SDKConfig.INSTANCE.isForeign()) {
            try {
                return (LilithSDKProxy) Class.forName(ABROAD_PROXY_CLASS).newInstance();
            } catch (Exception e) {
                LLog.w(TAG, "create abroad proxy failed", e);
            }
        }
        return new LilithSDKProxy();
    }

    private void notSupported(String name) {
        // The runtime subclass name is logged, so the message shows which SDK variant lacks the
        // feature.
        LLog.w(TAG, name + " is not supported by " + getClass().getSimpleName());
    }

    // ---------------------------------------------------------------- 设置

    public void setLocale(Locale locale) {
        // The locale is only stored here; getLocale is its only reader in this class.
        mLocale = locale;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public void setAudit(boolean isAudit) {
        SDKConfig.INSTANCE.setAudit(isAudit);
    }

    public boolean isForeign() {
        return SDKConfig.INSTANCE.isForeign();
    }

    public boolean isDebugMode() {
        return false;
    }

    public String getAppId() {
        return SDKConfig.INSTANCE.getConfigParams().getAppId();
    }

    public String getGameId() {
        return SDKConfig.INSTANCE.getConfigParams().getGameId();
    }

    public String getRuntimeChannelName() {
        return "official";
    }

    public List<String> getAvailableEnvIds() {
        return new ArrayList<>();
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        notSupported("setPayNotifyUrl");
    }

    public void openVipMode(boolean enable) {
        notSupported("openVipMode");
    }

    // ---------------------------------------------------------------- 账号

    public User queryCurrentUser() {
        // The base class has no user. The helpers below that depend on queryCurrentUser return
        // null or an empty string until a subclass overrides it.
        return null;
    }

    public UserInfo queryCurrentUserInfo() {
        User user = queryCurrentUser();
        return user != null ? user.userInfo : null;
    }

    /**
     * 当前用户绑定的邮箱，没有时为手机号，都没有时为空串
     */
    public String getLilithBindAccount() {
        // For example, a bound email and a bound phone give the email. An empty email with a null
        // phone gives "".
        User user = queryCurrentUser();
        if (user == null || user.userInfo == null) {
            return "";
        }
        if (!TextUtils.isEmpty(user.userInfo.getBindEmail())) {
            return user.userInfo.getBindEmail();
        }
        String phone = user.userInfo.getBindPhone();
        return phone != null ? phone : "";
    }

    public boolean isAutoLoginSupported() {
        return false;
    }

    public boolean isCurrentUserNewReg() {
        return false;
    }

    public boolean logout() {
        return false;
    }

    public void startLogin(Activity activity) {
        notSupported("startLogin");
    }

    public void startLogin(Activity activity, int requestID) {
        // The overloads with extra arguments forward to the plain version, so a subclass that
        // overrides only the plain method handles both.
        startLogin(activity);
    }

    public void startSwitchAccount(Activity activity) {
        notSupported("startSwitchAccount");
    }

    public void startSwitchAccount(Activity activity, LoginType type) {
        startSwitchAccount(activity);
    }

    public void showSwitchAccount(Activity activity) {
        notSupported("showSwitchAccount");
    }

    public void switchOrLinkAccount(Activity activity) {
        notSupported("switchOrLinkAccount");
    }

    public void startBindEmailUseSDK(Activity activity) {
        notSupported("startBindEmailUseSDK");
    }

    public void startBindEmail(Activity activity, String email, String verifyCode) {
        notSupported("startBindEmail");
    }

    public void startSendEmailCode(Activity activity, String email) {
        notSupported("startSendEmailCode");
    }

    public void startBindAccount(Activity activity) {
        notSupported("startBindAccount");
    }

    public void bindLogin(Activity activity, LoginType type) {
        notSupported("bindLogin");
    }

    public void startCodeTest(Activity activity, String code) {
        notSupported("startCodeTest");
    }

    public void startCancelAccount(Activity activity) {
        notSupported("startCancelAccount");
    }

    public void queryThirdPartUserInfo() {
        // The proxy is created on first use, so this may be the call that builds it.
        getProxy().queryThirdPartUserInfo();
    }

    // ---------------------------------------------------------------- 协议

    public void startProtocolView(Activity activity) {
        startProtocolViewV2Confirm(activity);
    }

    public void startProtocolViewV2Confirm(Activity activity) {
        getProxy().startProtocolViewV2Confirm(activity);
    }

    // ---------------------------------------------------------------- 支付

    public LLHPayWay getActivePayWay() {
        return null;
    }

    public void startPay(Activity activity, String productId, String orderInfo) {
        // The three-argument form passes an empty userInfo, so overriding the four-argument form
        // covers both.
        startPay(activity, productId, orderInfo, "");
    }

    public void startPay(Activity activity, String productId, String orderInfo, String userInfo) {
        notSupported("startPay");
    }

    public boolean startPay(Activity activity, LLHPayParams payParams) {
        notSupported("startPay");
        // Returns false so callers know no payment was started.
        return false;
    }

    public void startPaySubscription(Activity activity, String productId, String orderInfo) {
        startPaySubscription(activity, productId, orderInfo, "");
    }

    public void startPaySubscription(Activity activity, String productId, String orderInfo, String userInfo) {
        notSupported("startPaySubscription");
    }

    public void getCashierConfig(ResultCallback<LLHStoreKitCashierConfig, Unit> callback) {
        notSupported("getCashierConfig");
        if (callback != null) {
            // The error is reported at once, so a caller waiting on a non-null callback always
            // gets an answer; a null callback is skipped.
            callback.onComplete(new CallResult.Error<>(-13, "", null));
        }
    }

    public void getCashierProductInfo(List<String> productIDList,
                                      ResultCallback<List<CashierProductInfo>, Unit> callback) {
        notSupported("getCashierProductInfo");
        if (callback != null) {
            callback.onComplete(new CallResult.Error<>(-13, "", null));
        }
    }

    public void queryProductDetailsAsync(IapProductType productType, List<String> queryList,
                                         ResultCallback<List<IapProductDetail>, Unit> callback) {
        notSupported("queryProductDetailsAsync");
        if (callback != null) {
            callback.onComplete(new CallResult.Error<>(-13, "", null));
        }
    }

    /**
     * 查询商品详情，结果 Bundle 由支付模块填写
     */
    public void querySkuItemDetails(String[] items, SDKRemoteCallback callback) {
        // Results arrive through callback from whichever proxy getProxy picked.
        getProxy().querySkuItemDetails(items, callback);
    }

    public void querySkuItemDetailsSub(String[] items, SDKRemoteCallback callback) {
        getProxy().querySkuItemDetailsSub(items, callback);
    }

    // ---------------------------------------------------------------- 上报

    public void reportRoleInfo(Activity activity, int requestCode, RoleInfo roleInfo) {
        notSupported("reportRoleInfo");
    }

    public boolean reportJsonToLilithImmediate(String eventName, String eventJsonData) {
        return false;
    }

    public boolean reportGameDebugEvent(String tag, String msg, int level) {
        return false;
    }

    public boolean reportToLilithImmediate(String eventName, String... eventParams) {
        return false;
    }

    /**
     * 上报三方统计事件
     *
     * @param params 依次为 key, value, key, value ...
     */
    public void report(String eventName, String token, String... params) {
        // The pairs are turned into a map once and shared by all reporters.
        Map<String, String> map = toParamMap(params);
        LLog.d(TAG, "report: " + eventName);
        for (BaseReportStrategy reporter : ReportPluginManager.INSTANCE.getValidReporters()) {
            try {
                // Each reporter runs in its own try block, so one failing reporter does not stop
                // the others.
                reporter.report(eventName, token, map);
            } catch (Exception e) {
                LLog.w(TAG, "report error, reporter = " + reporter.getReportType(), e);
            }
        }
    }

    /**
     * 上报带收入的三方统计事件
     *
     * @param params 依次为 key, value, key, value ...
     */
    public void reportWithRevenue(String eventName, String token, String currency, double revenue, String... params) {
        Map<String, String> map = toParamMap(params);
        LLog.d(TAG, "reportWithRevenue: " + eventName + ", " + revenue + " " + currency);
        for (BaseReportStrategy reporter : ReportPluginManager.INSTANCE.getValidReporters()) {
            try {
                // The same map, currency and revenue go to every valid reporter, and failures are
                // logged one reporter at a time.
                reporter.reportWithRevenue(eventName, token, currency, revenue, map);
            } catch (Exception e) {
                LLog.w(TAG, "reportWithRevenue error, reporter = " + reporter.getReportType(), e);
            }
        }
    }

    private static Map<String, String> toParamMap(String... params) {
        Map<String, String> map = new HashMap<>();
        if (params != null) {
            // Pairs are read two at a time. For example, ("k1","v1","k2") gives {k1=v1}: the
            // trailing key without a value is dropped. Null keys are skipped, null values are
            // kept, and a repeated key keeps its last value.
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i] != null) {
                    map.put(params[i], params[i + 1]);
                }
            }
        }
        return map;
    }

    // ---------------------------------------------------------------- 游戏 Activity 生命周期

    public void reportOnCreate(Activity activity) {
        // A null activity leaves the game activity in SDKUIState as it was.
        if (activity != null) {
            SDKUIState.getInstance().setGameActivity(activity);
        }
    }

    public void reportOnCreate(Activity activity, boolean sessionStart) {
        reportOnCreate(activity);
    }

    /**
     * The remaining lifecycle hooks are empty in the base class; subclasses override the ones they
     * need.
     */
    public void reportStart(Activity activity) {
    }

    public void reportResume(Activity activity) {
    }

    public void reportPause(Activity activity) {
    }

    public void reportStop(Activity activity) {
    }

    public void reportOnNewIntent(Activity activity, Intent intent) {
    }

    public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent event) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    // ---------------------------------------------------------------- 数据、功能

    public void loadCustomData() {
        notSupported("loadCustomData");
    }

    public void saveCustomData(Map<String, String> map) {
        notSupported("saveCustomData");
    }

    public void deleteCustomData() {
        notSupported("deleteCustomData");
    }

    public void getLABParams(String activityType, String activityKey, String activityId) {
        notSupported("getLABParams");
    }

    public void generateQRCode(int width, int height) {
        notSupported("generateQRCode");
    }

    public void startScanLogin(Activity activity) {
        notSupported("startScanLogin");
    }

    /**
     * 扫码登录入口：相机权限由扫码页面申请
     */
    public void checkScanPermission(Activity activity) {
        // In the base class this goes straight to startScanLogin, which here only logs that it is
        // unsupported.
        startScanLogin(activity);
    }

    public void showCaptcha(Activity activity, String captchaId, HeimdallrCaptchaManager.HeimCaptchaCallback callback) {
        notSupported("showCaptcha");
    }

    public void startVerifyService(Activity activity, String serviceType, String bannerType, String verifyUrl, String type) {
        notSupported("startVerifyService");
    }

    /**
     * 结果 Bundle 中 "firebase_id"
     */
    public void getFireBaseID(SDKRemoteCallback callback) {
        getProxy().getFireBaseID(callback);
    }

    /**
     * 查询本机 IPv6 地址，结果 Bundle 中 "ipV6"（查询不到时为空串）
     */
    public void getIpV6(final SDKRemoteCallback callback) {
        try {
            // The bundle always contains ipV6, so readers need no null check. success is true only
            // when a non-empty address comes back, with code 0 either way.
            HandlerFactory.get(IPv6Handler.class).queryIPv6(new CommonResultCallback<String>() {
                @Override
                public void onCallback(String data) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ipV6", data != null ? data : "");
                    if (callback != null) {
                        callback.onResult(!TextUtils.isEmpty(data), 0, bundle);
                    }
                }
            });
        } catch (Exception e) {
            LLog.w(TAG, "getIpV6 error", e);
            // If getting the handler or starting the query throws, a non-null callback still gets
            // a result: false, -1 and an empty ipV6.
            if (callback != null) {
                Bundle bundle = new Bundle();
                bundle.putString("ipV6", "");
                callback.onResult(false, -1, bundle);
            }
        }
    }

    // ---------------------------------------------------------------- 分享

    public void share(Activity activity, int type, String text, String filePath) {
        notSupported("share");
    }

    public void facebookSharePhoto(Activity activity, String imageUrl, SDKRemoteCallback callback) {
        getProxy().facebookSharePhoto(activity, imageUrl, callback);
    }

    public void facebookSharePhoto(Activity activity, String caption, String imageUrl, SDKRemoteCallback callback) {
        getProxy().facebookSharePhoto(activity, caption, imageUrl, callback);
    }

    public void twitterShareText(Activity activity, String text, SDKRemoteCallback callback) {
        getProxy().twitterShareText(activity, text, callback);
    }

    public void twitterSharePhoto(Activity activity, String text, String filePath, SDKRemoteCallback callback) {
        getProxy().twitterSharePhoto(activity, text, filePath, callback);
    }

    public void instagramShareToStories(Activity activity, String stickFilePath, String backgroundFilePath,
                                        SDKRemoteCallback callback) {
        getProxy().instagramShareToStories(activity, stickFilePath, backgroundFilePath, callback);
    }

    public void discordShare(Activity activity, int actionId, String text, String filePath, SDKRemoteCallback callback) {
        getProxy().discordShare(activity, actionId, text, filePath, callback);
    }

    /**
     * 微信分享图片
     *
     * @param type 1 朋友圈，其他为会话
     */
    public void wechatSharePhoto(Activity activity, int type, String filePath) {
        // A null activity or an empty path returns without sharing.
        if (activity == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        ParkShareParam param = new ParkShareParam(ParkShareType.PHOTO);
        param.setLocalFilePath(filePath);
        // This method has no caller callback, so the share result is only logged.
        SDKRemoteCallback callback = logCallback("wechatSharePhoto");
        // type 1 goes to the timeline; 0 or any other value goes to a chat.
        if (type == 1) {
            ParkShareManager.INSTANCE.shareToWechatTimeline(activity, param, callback);
        } else {
            ParkShareManager.INSTANCE.shareToWechat(activity, param, callback);
        }
    }

    /**
     * QQ 分享图片
     *
     * @param type 2 QQ 空间（title 作为配文），其他为 QQ 好友
     */
    public void qqSharePhoto(Activity activity, String filePath, String title, int type, SDKRemoteCallback callback) {
        // Invalid input returns early without calling the callback, so the caller gets no result.
        if (activity == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        ParkShareParam param = new ParkShareParam(ParkShareType.PHOTO);
        // A null callback is replaced by one that only logs the result.
        SDKRemoteCallback cb = callback != null ? callback : logCallback("qqSharePhoto");
        // QZone takes a list of photos, with the title as its summary; QQ takes a single local
        // path, with the title as the share title.
        if (type == 2) {
            ArrayList<String> photos = new ArrayList<>();
            photos.add(filePath);
            param.setPhotoPathList(photos);
            param.setSummary(title);
            ParkShareManager.INSTANCE.shareToQZone(activity, param, cb);
        } else {
            param.setLocalFilePath(filePath);
            param.setShareTitle(title);
            ParkShareManager.INSTANCE.shareToQQ(activity, param, cb);
        }
    }

    /**
     * 微博分享链接
     */
    public void weiboShareUrl(Activity activity, WBWebObject webObject, SDKRemoteCallback callback) {
        // A null activity or web object returns without sharing and without calling the callback.
        if (activity == null || webObject == null) {
            return;
        }
        ParkShareParam param = new ParkShareParam(ParkShareType.LINK);
        param.setShareTitle(webObject.getTitle());
        param.setSummary(webObject.getContent());
        param.setThumbPath(webObject.getDescribeImagePath());
        param.setTargetUrl(webObject.getActionUrl());
        // The web object's title, content, image path and action URL become the link's title,
        // summary, thumbnail and target.
        ParkShareManager.INSTANCE.shareToWeibo(activity, param, callback != null ? callback : logCallback("weiboShareUrl"));
    }

    /**
     * The returned callback only logs success and errCode; the result goes no further.
     */
    private static SDKRemoteCallback logCallback(final String name) {
        return new SDKRemoteCallback() {
            @Override
            public void onCallback(boolean success, int errCode, Bundle data) {
                LLog.d(TAG, name + " result: success = " + success + ", errCode = " + errCode);
            }
        };
    }
}
