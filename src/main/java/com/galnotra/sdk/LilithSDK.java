/*
 * Acts as the game-facing entry point of the SDK: a lazily created singleton, built as a UI-less
 * subclass when that class can be loaded, that forwards public calls to managers, factories and
 * services looked up through ServiceManager. Setup has an order. init(Application) bootstraps
 * modules in the main process inside a blocking lifecycle transaction. initSDKConfig then checks
 * the game's configuration and hands off to InitManager, and initAfterAgreementAgreed continues
 * once the agreement is accepted. unInit tears this down. Activity callbacks record the game
 * activity, report to either an ad bridge or a report service depending on one config flag, and
 * notify runtime observers, while shared state lives mostly in SDKConfig, SDKRuntime and
 * SDKUIState.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.adapi.AdParkBridgeService;
import com.galnotra.sdk.base.channel.ChannelBehaviorScene;
import com.galnotra.sdk.base.channel.ChannelServiceFactory;
import com.galnotra.sdk.base.channel.ChannelType;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.forum.ForumServiceFactory;
import com.galnotra.sdk.base.manager.HeimdallrCaptchaManager;
import com.galnotra.sdk.base.manager.TencentCaptchaManager;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.model.ExportApplicationInfo;
import com.galnotra.sdk.base.model.LLHConfiguration;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.model.VipInfo;
import com.galnotra.sdk.base.observer.BaseObservable;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.psp.CustomServiceFactory;
import com.galnotra.sdk.base.receiver.OutSideBroadCaseReceiver;
import com.galnotra.sdk.base.receiver.SDKBroadCastReceiver;
import com.galnotra.sdk.base.report.DAPReportService;
import com.galnotra.sdk.base.report.GameTrackService;
import com.galnotra.sdk.base.scanlogin.ScanLoginManager;
import com.galnotra.sdk.base.spi.ModuleBootstrap;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.base.strategy.InitManager;
import com.galnotra.sdk.base.web.BrowserStarter;
import com.galnotra.sdk.base.web.WebViewParams;
import com.galnotra.sdk.bloc.AgreementBLoC;
import com.galnotra.sdk.bloc.AgreementStatusRollBLoC;
import com.galnotra.sdk.bloc.ParkWayConfigBLoC;
import com.galnotra.sdk.bloc.UIAgreementBLoC;
import com.galnotra.sdk.bloc.UILessAgreementBLoC;
import com.galnotra.sdk.common.callback.ParkInitCallback;
import com.galnotra.sdk.common.constant.AreaCodeType;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ParkwayEnvType;
import com.galnotra.sdk.common.constant.PublisherType;
import com.galnotra.sdk.common.offline.log.ClientLogCollectInterceptor;
import com.galnotra.sdk.common.offline.log.XLogFactory;
import com.galnotra.sdk.common.util.AppBaseUtils;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.QRCodeHelper;
import com.galnotra.sdk.common.widget.ToastExtKt;
import com.galnotra.sdk.compliance.abuse.AbuseManagerCenter;
import com.galnotra.sdk.core.async.ResultCallback;
import com.galnotra.sdk.gamekit.gamedata.GameUserInfoManager;
import com.galnotra.sdk.gamekit.lab.LABManager;
import com.galnotra.sdk.gamekit.mobilescore.MobileScoreManager;
import com.galnotra.sdk.interceptor.AgreementInterceptor;
import com.galnotra.sdk.lifecycle.SDKLifecycle;
import com.galnotra.sdk.lifecycle.SDKUIState;
import com.galnotra.sdk.parkway.ParkwayIPAManager;
import com.galnotra.sdk.payment.PaymentConfig;
import com.galnotra.sdk.payment.iap.IapPayService;
import com.galnotra.sdk.payment.iap.IapProductDetail;
import com.galnotra.sdk.payment.iap.IapProductType;
import com.galnotra.sdk.payment.iap.IapServiceFactory;
import com.galnotra.sdk.provider.LilithShareProvider;
import com.galnotra.sdk.webkit.loader.BridgeBootstrap;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

/**
 * Singleton facade over the SDK. Beyond the lifecycle object inherited from AbstractLilithSDK, it
 * owns the init callback, the two broadcast receivers, the uncaught-exception chain and a captcha
 * flag.
 */
public class LilithSDK extends AbstractLilithSDK {
    private static final String TAG = "LilithSDK";

    /**
     * Holds the callback after InitializeFunnel.wrapCallback has wrapped it, never the raw one the
     * game passed in. initSDKConfig's supplier reads this field when it is called, so the latest
     * stored value is the one used.
     */
    private ParkInitCallback parkInitCallback;

    /**
     * When true, startVerifyService skips the captcha UI and immediately notifies observers
     * instead. It starts false and only setCaptchaState changes it.
     */
    private boolean captchaState = false;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile LilithSDK sInstance;

    /**
     * Receiver for the SDK's own broadcast action, forwarding to mObservable. It is non-null only
     * between onSDKCreate and onMainProcessDestroy.
     */
    private SDKBroadCastReceiver mReceiver;

    /**
     * Shared public observable. Game observers added here receive notifySDKObservers payloads, the
     * startVerifyService shortcut message and the broadcasts relayed by SDKBroadCastReceiver.
     */
    protected final BaseObservable<BaseObserver> mObservable = Observables.getPublic();

    /**
     * Set on each reportResume. Because it is a SoftReference, the activity may be cleared under
     * memory pressure, so callers of getActivityReference must handle both a null reference and a
     * null get().
     */
    private SoftReference<Activity> mActivityReference;

    /**
     * Whatever default handler was installed before this SDK's handler. mExceptionHandler forwards
     * crashes to it, so the app's or platform's crash handling still runs.
     */
    private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;

    /**
     * Receiver for the outside broadcast action. It has the same register and unregister lifecycle
     * as mReceiver.
     */
    private OutSideBroadCaseReceiver mOutsideReceiver;

    /**
     * Protected so instances come only from getInstance or from subclasses, such as the UI-less
     * class that getInstance creates by reflection.
     */
    protected LilithSDK() {

    }

    @Deprecated
    public void setParkInitCallback(ParkInitCallback parkInitCallback) {
        LLog.d(TAG, "setParkInitCallback: ");
        // Stores the wrapped form, so getParkInitCallback returns the wrapper rather than the
        // object passed here.
        this.parkInitCallback = InitializeFunnel.wrapCallback(parkInitCallback);
    }

    @Deprecated
    public ParkInitCallback getParkInitCallback() {
        LLog.d(TAG, "getParkInitCallback: ");
        return parkInitCallback;
    }

    public static LilithSDK getInstance() {
        // The class argument is LilithSDK itself, so every call shares the one instance created by
        // the two-argument overload.
        return getInstance(LilithSDK.class);
    }

    @Deprecated
    public static <T extends LilithSDK> LilithSDK getInstance(Class<T> clazz) {
        if (sInstance == null) {
            synchronized (LilithSDK.class) {
                if (sInstance == null) {
                    try {
                        // Loads the UI-less subclass by name and calls its no-argument
                        // constructor. setAccessible lets a non-public constructor be used.
                        Class<?> clz = Class.forName("com.galnotra.sdk.LilithSDKUILess");
                        Constructor<?> method = clz.getDeclaredConstructor();
                        method.setAccessible(true);
                        sInstance = (LilithSDK) method.newInstance();
                    } catch (Exception e) {
                        // 无UI 调用 LilithSDKUILess
                        Log.e(TAG, "create instance failed. Use default LilithSDK class", e);
                        // Any failure, such as the class being absent, falls back to a plain
                        // LilithSDK, so getInstance never returns null.
                        sInstance = new LilithSDK();

                    }
                }
            }

        }
        return (LilithSDK) sInstance;
    }

    public final void init(Application application) {
        // Defaults to the UI build, so the abuse manager is set up during the init transaction.
        init(application, false);
    }

    public final void init(Application application, boolean isWithoutUI) {

        // A null application ends init before anything is set up, leaving the SDK uninitialised.
        if (application == null) {
            Log.d(TAG, "application is null");
            return;
        }
        try {
            // Compares the running process name with the application's main process name. When
            // they differ, such as in a secondary service process, init stops, so modules,
            // receivers and the exception handler are set up only in the main process.
            String currentProcess = AppUtils.getRunningProcessName(application);
            String packageName = application.getApplicationInfo().processName;
            if (currentProcess != null && !currentProcess.equals(packageName)) {
                Log.d(TAG, "init return, because park sdk init only in main process, current process: " + currentProcess);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The offline log factory is initialised before the first LLog call in this method.
        XLogFactory.INSTANCE.getInstance().init(application);
        LLog.d(TAG, "init: isWithoutUI = " + isWithoutUI);
        SDKConfig.INSTANCE.init(application, isWithoutUI);
        // onCreate comes from the superclass and runs before the lifecycle transaction, so what it
        // sets up, such as mSDKContext, can be used inside the transaction.
        onCreate(application);
        // Init SDKLifecycle
        mSDKLifecycle.destroy();     
        // The lifecycle is destroyed first and the interceptors are added after, so a repeated
        // init starts from a destroyed lifecycle. unInit also ends with destroy.
        mSDKLifecycle.addLifecycleInterceptor(new AgreementInterceptor());
        mSDKLifecycle.addLifecycleInterceptor(new ClientLogCollectInterceptor());
        // Runs the bootstrap steps as one blocking transaction bracketed by the Initializing and
        // Initialized states. The lambda returns null because it must produce a result and none is
        // needed.
        mSDKLifecycle.runTransactionBlocking(transaction -> {
            transaction.setCurrentState(SDKLifecycle.State.Initializing, isWithoutUI);
            ModuleBootstrap.INSTANCE.bootstrap(mSDKContext);
            BridgeBootstrap.INSTANCE.bootstrap(application);
            SDKRuntime.getInstance().onCreate(mSDKContext);
            onSDKCreate(application);
            // Only the UI build gets an abuse manager here. In the UI-less build
            // getMainManagerCenter returns whatever SDKRuntime holds without this call.
            if (!isWithoutUI) {
                SDKRuntime.getInstance().initAbuseManager();
            }
            Locale complicanceLockedLocale = SDKRuntime.getInstance().getComplicanceLockedLocale();
            if (complicanceLockedLocale != null) {
                LLog.d(TAG, "complicance mode set locale: " + complicanceLockedLocale);
                // Calls super.setLocale directly, so the publication check in this class's
                // setLocale override cannot block the locked locale. SDKRuntime is then updated to
                // match.
                super.setLocale(complicanceLockedLocale);
                SDKRuntime.getInstance().setLocale(complicanceLockedLocale);
            } else if (!SDKConfig.INSTANCE.isForeign()) {
                // Goes through the override, so when publication mode is on this default of
                // simplified Chinese is ignored.
                setLocale(Locale.SIMPLIFIED_CHINESE);
            }
            transaction.setCurrentState(SDKLifecycle.State.Initialized, isWithoutUI);
            return null;
        });
    }

    /**
     * Second step after init: checks the game's configuration, stores the wrapped callback and
     * starts InitManager's asynchronous setup. Each failure is reported through initFail with a
     * numeric code string and returns early. Precondition: parkInitCallback must not be null,
     * because the early failure paths call it directly.
     */
    public final void initSDKConfig(Activity activity, LLHConfiguration LLHConfiguration,
                                    ParkInitCallback parkInitCallback) {

        if (LLHConfiguration == null) {
            LLog.e(TAG, "initSDKConfig, configuration is null");
            // This early failure uses the raw callback, because the wrapped one has not been
            // stored yet.
            parkInitCallback.initFail(String.valueOf(30990004));
            return;
        }
        LLog.d(TAG, "initSDKConfig interface params: configuration = " + LLHConfiguration);

        // init 参数重载

        InitManager.INSTANCE.applyParkConfigRegionOverride(LLHConfiguration);

        // All three values are required after the override: a non-empty env id, a publisher type
        // and an area type.
        if (TextUtils.isEmpty(LLHConfiguration.getEnvId()) || LLHConfiguration.getPublisherType() == null || LLHConfiguration.getAreaCodeType() == null) {
            LLog.e(TAG, "initSDKConfig fail: missing publisherType or areaCodeType from both " +
                    "LLHConfiguration and ParkConfig.json");
            parkInitCallback.initFail(String.valueOf(30990005));
            return;
        }

        // A null list means no env id list is configured, so any env id is accepted. A list that
        // exists but is empty fails. Otherwise the env id must be in the list: with ["a","b"]
        // configured, envId "c" fails with 30990006 and "b" passes.
        List<String> allParkEnvIds = InitManager.INSTANCE.parseConfiguredEnvIds();
        if (allParkEnvIds != null) {
            if (allParkEnvIds.isEmpty()) {
                LLog.e(TAG, "initSDKConfig fail: parkway_env_ids configured but empty");
                parkInitCallback.initFail(String.valueOf(30990007));
                return;
            }
            if (!allParkEnvIds.contains(LLHConfiguration.getEnvId())) {
                LLog.e(TAG, "initSDKConfig fail: envId=" + LLHConfiguration.getEnvId()
                        + " not in parkway_env_ids=" + allParkEnvIds);
                parkInitCallback.initFail(String.valueOf(30990006));
                return;
            }
        }

        LLog.d(TAG, "initSDKConfig: configuration = " + LLHConfiguration);
        // From here on, every failure goes through the wrapped callback stored in the field.
        this.parkInitCallback = InitializeFunnel.wrapCallback(parkInitCallback);

        // If reportOnCreate never ran, the activity passed here becomes the game activity, so
        // later SDK UI still has an activity to attach to.
        if (SDKUIState.Companion.getInstance().getGameActivity() == null) {
            LLog.e(TAG, "initSDKConfig: reportOnCreate not called before initSDKConfig");
            SDKUIState.Companion.getInstance().setGameActivity(activity);
        }

        try {
            SDKConfig.INSTANCE.initConfiguration(LLHConfiguration);
            // Suggestion：优先使用 interface 中的 Locale 设置，地区与 config 中一致
            if (LLHConfiguration.getLocale() != null) {
                setLocale(LLHConfiguration.getLocale());
            }

            ParkWayConfigBLoC parkWayConfigBLoC = new ParkWayConfigBLoC(mSDKLifecycle, LLHConfiguration);
            AgreementBLoC agreementBLoC;
            // The agreement flow is chosen by the build mode recorded in SDKConfig during init.
            // The UI variant also receives the lifecycle.
            if (SDKConfig.INSTANCE.isWithoutUI()) {
                agreementBLoC = new UILessAgreementBLoC(mSDKContext.requireApplication());

            } else {
                agreementBLoC = new UIAgreementBLoC(mSDKContext.requireApplication(), mSDKLifecycle);
            }

            // The last argument is a supplier rather than a value, so InitManager reads the
            // callback field only when it needs to report a result.
            InitManager.INSTANCE.initParkWayConfigInfo(activity, mSDKLifecycle.getLifecycleScope(),
                    LLHConfiguration.getEnvId(),
                    parkWayConfigBLoC, agreementBLoC,
                    () -> this.parkInitCallback);

        } catch (Exception e) {
            LLog.e(TAG, "initSDKConfig, error ", e);
            // Exceptions thrown while setting up, not ones raised later during the asynchronous
            // work, are reported with the code -1.
            this.parkInitCallback.initFail(String.valueOf(-1));
        }
    }

    public final void initAfterAgreementAgreed() {
        LLog.d(TAG, "initAfterAgreementAgreed");
        try {
            // Continues initialisation after the user accepts the agreement, scoped to the
            // lifecycle. Exceptions are only logged, and the caller gets no result or callback.
            AgreementStatusRollBLoC agreementStatusRollBLoC = new AgreementStatusRollBLoC(mSDKContext.requireApplication(), mSDKLifecycle);
            InitManager.INSTANCE.initAfterAgreementAgreed(mSDKLifecycle.getLifecycleScope(), agreementStatusRollBLoC, () -> null);
        } catch (Exception e) {
            LLog.e(TAG, "initAfterAgreementAgreed, error ", e);
        }
    }

    /**
     * Tears down in reverse inside a blocking transaction: it moves to Finalizing, runs the
     * superclass, runtime and receiver teardown, then returns to None.
     */
    final public void unInit() {

        mSDKLifecycle.runTransactionBlocking(transaction -> {
            transaction.setCurrentState(SDKLifecycle.State.Finalizing, null);
            onDestroy();
            SDKRuntime.getInstance().onDestroy();
            onMainProcessDestroy();
            transaction.setCurrentState(SDKLifecycle.State.None, null);
            return null;
        });
        // Destroyed after the transaction ends. The next init also destroys the lifecycle before
        // it reuses it.
        mSDKLifecycle.destroy();

        // Cancels the pending diagnosis work held by ParkwayIPAManager.
        ParkwayIPAManager.cancelPendingDiagnosis();
    }

    public ExportApplicationInfo getExportApplicationInfo() {
        LLog.d(TAG, "getExportApplicationInfo ");
        return ExportApplicationInfo.INSTANCE;
    }

    public ParkwayEnvType currentParkwayEnvironment() {
        return SDKConfig.INSTANCE.getCurrentParkwayEnv();
    }

    @Deprecated
    public void getMobileScore() {
        LLog.reportTraceLog(TAG, "getMobileScore: ");
        try {
            MobileScoreManager.getInstance().getMobileScore();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Deprecated
    public void getMobileScoreByDefineCachedTime(int delayRequestTime) {
        LLog.reportTraceLog(TAG, "getMobileScoreByDefineCachedTime:  " + delayRequestTime);
        try {
            // The delay is set before the request, so this request already uses the new value.
            MobileScoreManager.getInstance().setDelayRequestTime(delayRequestTime);
            MobileScoreManager.getInstance().getMobileScore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addSDKObserver(SDKObserver observer) {
        LLog.d(TAG, "addSDKObserver: ");
        mObservable.addObserver(observer);
    }

    /**
     * Same as the one-argument form, but passes a Handler, which BaseObservable can use to choose
     * where this observer is notified.
     */
    public void addSDKObserver(SDKObserver observer, Handler handler) {
        LLog.d(TAG, "addSDKObserver2: ");
        mObservable.addObserver(observer, handler);
    }

    public void removeSDKObserver(SDKObserver observer) {
        LLog.d(TAG, "removeSDKObserver: ");
        mObservable.deleteObserver(observer);
    }

    /**
     * Runs inside the init transaction. It installs the crash handler chain and re-registers both
     * broadcast receivers, unregistering any earlier ones first, so calling it twice does not
     * leave two registrations.
     */
    protected void onSDKCreate(Context context) {
        LLog.d(TAG, "onMainProcessCreate: ");
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Saves the previous handler only when it is not already ours. Otherwise a repeated init
        // would store mExceptionHandler as its own successor, and a crash would make it call
        // itself forever.
        if (currentHandler != mExceptionHandler) {
            mDefaultUncaughtExceptionHandler = currentHandler;
        }
        Thread.setDefaultUncaughtExceptionHandler(mExceptionHandler);

        if (mReceiver != null) {
            // An old receiver still present from an earlier init is unregistered before it is
            // replaced.
            context.unregisterReceiver(mReceiver);
        }
        mReceiver = new SDKBroadCastReceiver(mObservable);
        IntentFilter intentFilter = new IntentFilter();
        // The action name is derived from the context by Constants, so it differs between apps
        // that embed the SDK.
        intentFilter.addAction(Constants.BroadcastConstants.getRequiredAction(context));
        AppBaseUtils.registerBroadcastReceiver(context, mReceiver, intentFilter);

        if (mOutsideReceiver != null) {
            context.unregisterReceiver(mOutsideReceiver);
        }
        mOutsideReceiver = new OutSideBroadCaseReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.BroadcastConstants.getRequiredOutsideAction(context));
        AppBaseUtils.registerBroadcastReceiver(context, mOutsideReceiver, filter);
        // The customer-service factory is created last, after both receivers are registered.
        CustomServiceFactory.getInstance().onCreate(context);
    }

    /**
     * Unregisters both receivers and clears the fields. A second call, or the checks in
     * onSDKCreate, then finds null and does not unregister again, which Android would reject with
     * an exception.
     */
    protected void onMainProcessDestroy() {
        LLog.d(TAG, "onMainProcessDestroy: ");
        Context context = getContext();
        if (context != null && mOutsideReceiver != null) {
            context.unregisterReceiver(mOutsideReceiver);
            mOutsideReceiver = null;
        }
        if (context != null && mReceiver != null) {
            context.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    public void quitGameAllProcess() {
        // Delegates entirely to quitMainProcess.
        quitMainProcess();
    }

    public void quitMainProcess() {
        // Unregisters the receivers and finishes the SDK activities first. System.exit is then
        // posted 300 ms later on the UI handler, so those steps get queued time to run before the
        // process ends.
        onMainProcessDestroy();
        closeSDKUI();
        ThreadManager.getUIHandler().postDelayed(() -> System.exit(0), 300);
    }

    /**
     * Logs every uncaught exception through LLog.re, then hands it to the saved previous handler.
     * If there was no previous handler, the exception is only logged.
     */
    private final Thread.UncaughtExceptionHandler mExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            LLog.re(TAG, "", e);
            if (mDefaultUncaughtExceptionHandler != null) {
                mDefaultUncaughtExceptionHandler.uncaughtException(t, e);
            }
        }
    };

    /**
     * Publication mode blocks every locale change that comes through this method, and null is
     * ignored. Otherwise the superclass and SDKRuntime both receive the locale.
     */
    @Override
    public void setLocale(Locale locale) {
        // 防止合规模式下修改语种信息
        if (SDKConfig.INSTANCE.isPublication()) {
            LLog.w(TAG, "setLocale ignored due to publication compliance." + locale);
            return;
        }

        if (locale == null) {
            LLog.w(TAG, "setLocale ignored due to locale is null.");
            return;
        }
        LLog.reportTraceLog(TAG, "setLocale: " + locale.getLanguage() + "--" + locale.getCountry());
        super.setLocale(locale);
        SDKRuntime.getInstance().setLocale(locale);
    }

    public void setOrientation(int orientation) {
        LLog.reportTraceLog(TAG, "setOrientation: " + orientation);
        BaseActivity.setOrientation(orientation);
    }

    public void setCustomerServiceDebug(boolean isDebug) {
        LLog.d(TAG, "setCustomerServiceDebug, " + isDebug);
        CustomServiceFactory.getInstance().setCustomerServiceDebug(isDebug);
    }

    public void setUpCustomerService(String appUid, String appKey, CustomerServiceInterface.CustomerServiceListener listener) {
        LLog.d(TAG, "setCustomerServiceDebug, " + appUid);
        CustomServiceFactory.getInstance().setUpCustomerService(appUid, appKey, listener);
    }

    public void showCustomerServicePage(String formId) {
        LLog.d(TAG, "showCustomerServicePage, " + formId);
        CustomServiceFactory.getInstance().showCustomerServicePage(formId);
    }

    @Override
    public User queryCurrentUser() {
        LLog.d(TAG, "queryCurrentUser: ");
        return UserManager.getInstance().getCurrentUser();
    }

    /**
     * Returns an empty string when no user is logged in. Otherwise it reads the id from the user's
     * userInfo.
     */
    public String queryLilithId() {
        User user = queryCurrentUser();
        String lilithId = "";
        if (user != null) {
            lilithId = user.userInfo.getLilithId();
        }
        LLog.d(TAG, "queryLilithId: " + lilithId);
        return lilithId;
    }

    /**
     * Returns an empty string without a user. The log records only whether a token is present.
     */
    public String queryLilithToken() {
        User user = queryCurrentUser();
        String lilithToken = "";
        if (user != null) {
            lilithToken = user.userInfo.getLilithToken();
        }
        // The token itself is not logged.
        LLog.d(TAG, "queryLilithToken: " + (TextUtils.isEmpty(lilithToken) ? "empty" : "present"));
        return lilithToken;
    }

    @Override
    public UserInfo queryCurrentUserInfo() {
        LLog.d(TAG, "queryCurrentUserInfo: ");
        return UserManager.getInstance().queryCurrentUserInfo();
    }

    /**
     * Joins the configured app id and the user's app uid with a hyphen. For example, app id "100"
     * and app uid "42" give "100-42". If either the app id or the user is missing, the result is
     * the empty string.
     */
    public String getOpenId() {
        String appId = SDKConfig.INSTANCE.getConfigParams().getAppId();

        User user = queryCurrentUser();

        String openId = "";
        if (TextUtils.isEmpty(appId) || user == null) {
            return openId;
        }

        openId = appId + "-" + user.getAppUid();
        return openId;
    }

    @Override
    public boolean isAutoLoginSupported() {
        // Any exception from UserManager becomes false, so callers cannot tell "unsupported" from
        // "failed".
        try {
            boolean autoLoginSupported = UserManager.getInstance().isAutoLoginSupported();
            LLog.reportTraceLog(TAG, "isAutoLoginSupported" + autoLoginSupported);
            return autoLoginSupported;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isCurrentUserNewReg() {
        try {
            boolean isCurrentUserNewReg = UserManager.getInstance().isCurrentUserNewReg();
            LLog.reportTraceLog(TAG, "isCurrentUserNewReg:" + isCurrentUserNewReg);
            return isCurrentUserNewReg;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void setAudit(boolean isAudit) {
        LLog.reportTraceLog(TAG, "setAudit:" + isAudit);
        SDKConfig.INSTANCE.setAudit(isAudit);
    }

    /**
     * Returns false when the active channel blocks the logout interface or when logout throws. It
     * returns true only after UserManager.logout returns normally.
     */
    @Override
    public boolean logout() {
        LLog.reportTraceLog(TAG, "clearAutoLogin");
        try {
            boolean isBlock = ChannelServiceFactory.getInstance().isBlockInterface(ChannelBehaviorScene.LogoutInterface);
            if (isBlock) {
                LLog.d(TAG, "channel filter logout interface");
                return false;
            }
            UserManager.getInstance().logout();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void reportRoleInfo(Activity activity, int requestCode, RoleInfo roleInfo) {
        LLog.reportTraceLog(TAG, "reportRoleInfo: " + roleInfo);
        if (roleInfo != null) {
            CustomServiceFactory.getInstance().setUseRoleInfo(roleInfo);
            ForumServiceFactory.getInstance().login(roleInfo);
            UserManager.getInstance().setRoleInfo(roleInfo);
            ChannelServiceFactory.getInstance().reportGameRole(activity, roleInfo);
            Observables.getInternal().notifyCmd(611);
        }
    }

    /**
     * True means the report task was queued on the short-task executor, not that it was delivered.
     * The GameTrackService is looked up on that executor thread, and false is returned only if
     * submitting the task throws.
     */
    @Override
    public boolean reportJsonToLilithImmediate(String eventName, String eventJsonData) {
        LLog.d(TAG, "reportJsonToLilithImmediate: eventName = " + eventName);
        try {
            SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(() -> {
                GameTrackService gameTrackService = ServiceManager.getInstance().get(GameTrackService.class);
                if (gameTrackService != null) {
                    gameTrackService.report(eventName, eventJsonData);
                } else {
                    LLog.w(TAG, "reportJsonToLilithImmediate: GameTrackService is null");
                }
            });
        } catch (Exception e) {
            LLog.w(TAG, "reportJsonToLilithImmediate: error", e);
            return false;
        }
        return true;
    }

    @Override
    public boolean reportGameDebugEvent(String tag, String msg, int level) {
        LLog.d(TAG, "reportGameDebugEvent: tag = " + tag);
        try {
            SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(() -> {
                GameTrackService gameTrackService = ServiceManager.getInstance().get(GameTrackService.class);
                if (gameTrackService != null) {
                    gameTrackService.sendGameDebugLog(tag, msg, level);
                } else {
                    LLog.w(TAG, "reportGameDebugEvent: GameTrackService is null");
                }
            });
        } catch (Exception e) {
            LLog.w(TAG, "reportGameDebugEvent: error", e);
            return false;
        }
        return true;
    }

    @Override
    public boolean reportToLilithImmediate(String eventName, String... eventParams) {
        LLog.d(TAG, "reportToLilithImmediate: eventName = " + eventName);
        return false;
    }

    /**
     * Remembers the activity. It then reports the resume to the ad bridge when AdKit is enabled,
     * or to the report service otherwise, never both, and a missing service skips that step.
     */
    @Override
    public void reportResume(Activity activity) {
        super.reportResume(activity);
        try {
            mActivityReference = new SoftReference<>(activity);

            final boolean isUseAdKit = SDKConfig.INSTANCE.isUseAdKit();
            if (isUseAdKit) {
                AdParkBridgeService adParkBridgeService = ServiceManager.getInstance().get(AdParkBridgeService.class);
                if (adParkBridgeService != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("activity", activity);
                    adParkBridgeService.dispatch("activity_resume", params);
                }
            } else {
                DAPReportService dapReportService = ServiceManager.getInstance().get(DAPReportService.class);
                if (dapReportService != null) {
                    dapReportService.onGameActivityResume(activity);
                }
            }

            // Observers are notified through a post to the main looper. They run on the main
            // thread after this call returns, even when reportResume is called from another
            // thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                SDKRuntime.getInstance().notifyObservers(101, 2);
            });
        } catch (Exception e) {
            LLog.w(TAG, "reportResume: error", e);
        }
    }

    @Override
    public void reportPause(Activity paramActivity) {
        super.reportPause(paramActivity);
        try {
            final boolean isUseAdKit = SDKConfig.INSTANCE.isUseAdKit();
            if (isUseAdKit) {
                AdParkBridgeService adParkBridgeService = ServiceManager.getInstance().get(AdParkBridgeService.class);
                if (adParkBridgeService != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("activity", paramActivity);
                    adParkBridgeService.dispatch("activity_pause", params);
                }
            } else {
                DAPReportService dapReportService = ServiceManager.getInstance().get(DAPReportService.class);
                if (dapReportService != null) {
                    dapReportService.onGameActivityPause(paramActivity);
                }
            }

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                SDKRuntime.getInstance().notifyObservers(101, 3);
            });
        } catch (Exception e) {
            LLog.w(TAG, "reportPause: error", e);
        }
    }

    @Override
    public void reportOnCreate(Activity activity) {
        LLog.d(TAG, "reportOnCreate: ");
        reportOnCreate(activity, true);
    }

    @Override
    public void reportOnCreate(Activity activity, boolean sessionStart) {
        LLog.d(TAG, "reportOnCreate");
        super.reportOnCreate(activity);
        // The game activity is recorded synchronously, before anything else that can fail, so
        // initSDKConfig's check sees it even when a later step throws.
        SDKUIState sdkUIState = SDKUIState.Companion.getInstance();
        sdkUIState.setGameActivity(activity);
        try {
            // Deeplinks in the launch intent are handed to payment on the calling thread, before
            // the asynchronous reporting starts.
            IapServiceFactory.getInstance().proceedDeeplink(activity.getIntent());

            // Reporting and the observer notification run on the short-task executor. Unlike
            // resume and pause, this notification also carries the activity and does not go
            // through the main looper.
            SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(() -> {

                final boolean isUseAdKit = SDKConfig.INSTANCE.isUseAdKit();
                if (isUseAdKit) {
                    AdParkBridgeService adParkBridgeService = ServiceManager.getInstance().get(AdParkBridgeService.class);
                    if (adParkBridgeService != null) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("activity", activity);
                        adParkBridgeService.dispatch("activity_create", params);
                    }
                } else {
                    DAPReportService dapReportService = ServiceManager.getInstance().get(DAPReportService.class);
                    if (dapReportService != null) {
                        dapReportService.onGameActivityCreate(activity);
                    }
                }

                SDKRuntime.getInstance().notifyObservers(101, 0, activity);
            });
        } catch (Exception e) {
            LLog.w(TAG, "reportOnCreate: error", e);
        }
    }

    @Override
    public void reportOnNewIntent(Activity activity, Intent intent) {
        LLog.d(TAG, "reportOnNewIntent: ");
        super.reportOnNewIntent(activity, intent);
        try {
            final boolean isUseAdKit = SDKConfig.INSTANCE.isUseAdKit();
            if (isUseAdKit) {
                AdParkBridgeService adParkBridgeService = ServiceManager.getInstance().get(AdParkBridgeService.class);
                if (adParkBridgeService != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("activity", activity);
                    params.put("intent", intent);
                    adParkBridgeService.dispatch("activity_new_intent", params);
                }
            } else {
                DAPReportService dapReportService = ServiceManager.getInstance().get(DAPReportService.class);
                if (dapReportService != null) {
                    dapReportService.onGameActivityNewIntent(activity, intent);
                }
            }

            IapServiceFactory.getInstance().proceedDeeplink(intent);
        } catch (Exception e) {
            LLog.w(TAG, "reportOnNewIntent: error", e);
        }
    }

    public SoftReference<Activity> getActivityReference() {
        return mActivityReference;
    }

    public String getParkEnvId() {
        return SDKConfig.INSTANCE.getEnvId();
    }

    /**
     * Notifies observers synchronously on the calling thread. The payload is the activity's class
     * name, the activity, code 7, and an Object[] holding requestCode, resultCode and data in that
     * order.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LLog.d(TAG, "onActivityResult: requestCode = " + requestCode + ", resultCode = " + resultCode);
        SDKRuntime.getInstance().notifyObservers(
                100,
                activity.getClass().getName(), activity,
                7,
                new Object[]{requestCode, resultCode, data});
    }

    @Override
    public void reportStart(Activity activity) {
        super.reportStart(activity);
        try {
            // Uses code 1 in the same code 101 family as create (0), resume (2), pause (3) and
            // stop (4), but it is sent synchronously.
            SDKRuntime.getInstance().notifyObservers(101, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Activity getActivity() {
        return SDKUIState.Companion.getInstance().getGameActivity();
    }

    @Override
    public void reportStop(Activity activity) {
        super.reportStop(activity);
        // The bundle holds the activity's intent when an activity is given, but it is not passed
        // to the notification below.
        Bundle bundle = new Bundle();
        if (activity != null) {
            bundle.putParcelable("intent", activity.getIntent());
        }

        try {
            SDKRuntime.getInstance().notifyObservers(101, 4);

            LLog.reportTraceDebugLog("reportStop", "..onStop..");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent event) {
        super.reportKeyUpEvent(activity, keyCode, event);
    }

    /**
     * Always returns a new empty list.
     */
    @Deprecated
    public List<String> getUnHandledTransactions() {
        LLog.d(TAG, "getUnHandledTransactions: ");
        return new ArrayList<>();
    }

    public void refreshUnHandledPurchase() {
        LLog.reportTraceLog(TAG, "refreshUnHandledPurchase");
        try {
            // Starts an asynchronous sync of purchases. Any exception while starting it is printed
            // and dropped.
            IapServiceFactory.getInstance().syncPurchasesAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CustomerServiceProxy getCustomerServiceProxy() {
        LLog.d(TAG, "getCustomerServiceProxy: ");
        return CustomServiceFactory.getInstance();
    }

    public void closeSDKUI() {
        LLog.d(TAG, "closeSDKUI: ");
        try {
            // Finishes every activity that SDKUIState tracks as SDK UI. Any exception is printed
            // and dropped.
            SDKUIState.Companion.getInstance().finishAllSdkActivities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startBrowserActivity(Activity activity, String url, String title) {
        LLog.reportTraceLog(TAG, "startBrowserActivity: url = " + url + ", title = " + title);
        // Delegates with an unspecified orientation, leaving orientation to the browser activity.
        startBrowserActivity(activity, url, title, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public void showWebview(Activity activity, WebViewParams params) {
        LLog.d(TAG, "showWebview params = " + params);
        // A null activity or null params do nothing.
        if (activity != null && params != null) {
            BrowserStarter.startWebView(activity, params);
        }
    }

    public void startFullScreenBrowserActivity(Activity activity, String url, int orientation) {
        // Uses defaults: header shown and empty title. The seven-argument overload also gets false
        // for the task and override flags.
        startFullScreenBrowserActivity(activity, url, orientation, false, "");
    }

    public void startFullScreenBrowserActivity(Activity activity, String url, int orientation, boolean hideHeader, String title) {
        startFullScreenBrowserActivity(activity, url, orientation, hideHeader, false, false, title);
    }

    public void startFullScreenBrowserActivity(Activity activity, String url, int orientation, boolean hideHeader, boolean isUseCurrentTask, boolean isOverride, String title) {
        LLog.d(TAG, "startFullScreenBrowserActivity: url = " + url + ", orientation = " + orientation + ", isHideHeader = " + hideHeader + ", title = " + title);
        BrowserStarter.startFullScreenBrowserActivity(activity, url, title, orientation, hideHeader, isUseCurrentTask, isOverride);
    }

    public void startBrowserActivity(Activity activity, String url, String title, int orientation) {
        BrowserStarter.startBrowserActivity(activity, url, title, orientation);
    }

    /**
     * Reads the launch Uri from the ad bridge when AdKit is enabled, otherwise from the report
     * service's context. It returns null when the service is missing or no Uri was recorded.
     */
    public String getLaunchUrl() {
        LLog.d(TAG, "getLaunchUrl: ");

        Uri uri = null;
        final boolean isUseAdKit = SDKConfig.INSTANCE.isUseAdKit();
        if (isUseAdKit) {
            AdParkBridgeService adParkBridgeService = ServiceManager.getInstance().get(AdParkBridgeService.class);
            if (adParkBridgeService != null) {
                uri = adParkBridgeService.getLaunchUri();
            }
        } else {
            DAPReportService dapReportService = ServiceManager.getInstance().get(DAPReportService.class);
            if (dapReportService != null) {
                uri = dapReportService.getReportContext().getLaunchUri();
            }
        }

        if (uri != null) {
            return uri.toString();
        }

        return null;
    }

    @Override
    public String getAppId() {
        LLog.d(TAG, "getAppId: ");
        return SDKRuntime.getInstance().getConfigParmsInfo().getAppId();
    }

    @Override
    public String getGameId() {
        LLog.d(TAG, "getGameId: ");
        return SDKRuntime.getInstance().getConfigParmsInfo().getGameId();
    }

    /**
     * A null VipInfo leaves nothing to change. Exceptions are printed and dropped, so the caller
     * never sees a failure.
     */
    @Override
    public void openVipMode(boolean enable) {
        LLog.d(TAG, "openVipMode: open = " + enable);
        try {
            VipInfo vipInfo = UserManager.getInstance().getVipInfo();
            if (vipInfo != null) {
                vipInfo.setClientEnableVip(enable);
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public void notifySDKObservers(Object object) {
        LLog.d(TAG, "notifySDKObservers: ");
        mObservable.notifyObservers(object);
    }

    /**
     * Does nothing when either array is null or empty. Otherwise both arrays become lists and go
     * to the IAP factory unchanged.
     */
    public void consumeGoods(String[] purchaseToken, String[] orderId) {
        LLog.d(TAG, "consumeGoods: skus " + Arrays.toString(purchaseToken));
        if (purchaseToken == null || purchaseToken.length <= 0 || orderId == null || orderId.length <= 0) {
            return;
        }
        try {
            IapServiceFactory.getInstance().consumeGoods(Arrays.asList(purchaseToken), Arrays.asList(orderId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void generateQRCode(int width, int height) {
        LLog.reportTraceLog(TAG, "generateQRCode: width = " + width + ", height = " + height);
        try {
            QRCodeHelper.generateQRCode(SDKRuntime.getInstance().getApplicationContext(), width, height, true, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public void appReviewerGooglePlay(Activity activity) {
        LLog.reportTraceLog(TAG, "appReviewerGooglePlay:");
    }

    @Override
    public void showCaptcha(Activity activity, String captchaId, final HeimdallrCaptchaManager.HeimCaptchaCallback callback) {
        // A null activity does nothing. The callback is then never called.
        if (activity == null) {
            return;
        }
        LLog.reportTraceLog(TAG, "showCaptcha heim");
        HeimdallrCaptchaManager.INSTANCE.captcha(activity, captchaId, callback);
    }

    @Deprecated
    @Override
    public void startVerifyService(Activity activity, String serviceType, String bannerType, String verifyUrl, final String type) {
        LLog.d(TAG, "startVerifyService: serviceType = " + serviceType + ", notifyUrl = " + verifyUrl + ", flag = " + type);
        // While captchaState is true, no captcha is shown. Observers on mObservable get a fixed
        // array instead: 1005, false, an empty string, the caller's type, 100 and an empty string.
        if (captchaState) {
            mObservable.notifyObservers(new Object[]{1005, false, "", type, 100, ""});
        } else {
            TencentCaptchaManager.getInstance().captcha(activity, serviceType, bannerType, verifyUrl, type, true, null);
        }

    }

    public boolean getCaptchaState() {
        LLog.d(TAG, "getCaptchaState: ");
        return captchaState;
    }

    public void setCaptchaState(boolean captchaState) {
        LLog.d(TAG, "setCaptchaState: " + captchaState);
        this.captchaState = captchaState;
    }

    /**
     * Returns whatever SDKRuntime holds. init creates it only in the UI build.
     */
    public AbuseManagerCenter getMainManagerCenter() {
        LLog.d(TAG, "getMainManagerCenter: ");
        return SDKRuntime.getInstance().getAbuseManagerCenter();
    }

    public String getLogSessionId() {
        LLog.d(TAG, "getLogSessionId: ");
        try {
            // Any failure is logged and turned into an empty string, so callers always get a
            // non-null value.
            return DeviceUtils.getAliLogSessionId();
        } catch (Exception e) {
            LLog.w(TAG, "getLogSessionId: error", e);
            return "";
        }
    }

    @Override
    public void share(final Activity activity, int type, String text, String filePath) {
        // Shares through the system chooser. The activity must not be null, and at least one of a
        // non-empty text or an existing file must be present, or it returns without showing
        // anything.
        if (activity == null) {
            LLog.re(TAG, "activity is null");
            return;
        }

        // A null path becomes an empty path that does not exist, so the file checks below treat it
        // as "no file".
        File file = new File(filePath == null ? "" : filePath);
        if (TextUtils.isEmpty(text) && !file.exists()) {
            LLog.re(TAG, "text and filePath all null");
            return;
        }

        LLog.reportTraceLog(TAG, "share type = " + type + ",text = " + text + ", path = " + filePath);
        try {
            Intent intentShare = new Intent(Intent.ACTION_SEND);

            // 12: text, 10: picture, 13: video
            if (type == 12) {
                intentShare.setType("text/plain");
            } else if (type == 10) {
                intentShare.setType("image/*");
            } else if (type == 13) {
                intentShare.setType("video/*");
            }

            // A content Uri is built only for an existing file. The authority is the host package
            // name followed by ".lilith_file_provider", which must match the provider declared for
            // the app.
            Uri uri = file.exists() ? LilithShareProvider.getUriForFile(activity, activity.getPackageName() + ".lilith_file_provider", file) : null;
            switch (type) {
                case 12:
                    // Type 12 needs text. A file alone is not enough, so an empty text returns
                    // without sharing.
                    if (!TextUtils.isEmpty(text)) {
                        intentShare.putExtra(Intent.EXTRA_TEXT, text);
                    } else {
                        LLog.e(TAG, "share: text empty");
                        return;
                    }
                    break;
                case 10:
                case 13:
                    // Types 10 and 13 attach the file stream whenever the file exists, and add the
                    // text only when it is not empty.
                    if (TextUtils.isEmpty(text) && file.exists()) {
                        intentShare.putExtra(Intent.EXTRA_STREAM, uri);
                    } else if (!TextUtils.isEmpty(text) && !file.exists()) {
                        LLog.e(TAG, "share: url empty");
                    } else if (!TextUtils.isEmpty(text) && file.exists()) {
                        intentShare.putExtra(Intent.EXTRA_STREAM, uri);
                        intentShare.putExtra(Intent.EXTRA_TEXT, text);
                    } else {
                        return;
                    }
                    break;
            }

            Intent shareIntent = Intent.createChooser(intentShare, "Share to");
            // Finds the activities that can handle the chooser intent, so the file Uri can be
            // granted to them before it opens.
            List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                // Each resolved package gets read and write access to the content Uri. Without a
                // grant, other apps cannot open a file exposed through the provider.
                if (uri != null) {
                    activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }

            activity.startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadCustomData() {
        LLog.d(TAG, "loadRecord: ");
        // Delegates to GameUserInfoManager's record load. The result is not returned here.
        GameUserInfoManager.INSTANCE.loadRecord();
    }

    @Override
    public void saveCustomData(Map<String, String> map) {
        LLog.d(TAG, "saveRecord: ");
        // Passes the map to GameUserInfoManager unchanged.
        GameUserInfoManager.INSTANCE.saveRecord(map);
    }

    @Override
    public void deleteCustomData() {
        LLog.d(TAG, "saveRecord: ");
        GameUserInfoManager.INSTANCE.deleteRecord();
    }

    @Override
    public boolean isForeign() {
        return SDKRuntime.getInstance().isForeign();
    }

    @Override
    public boolean isDebugMode() {
        return SDKRuntime.getInstance().isDebug();
    }

    public AreaCodeType getAreaCodeType() {
        return SDKConfig.INSTANCE.getArea();
    }

    public PublisherType getPublisherType() {
        return SDKConfig.INSTANCE.getPublisher();
    }

    @Override
    public void setPayNotifyUrl(String payNotifyUrl) {
        // Null or empty values are ignored, so an earlier notify URL stays in effect.
        if (TextUtils.isEmpty(payNotifyUrl)) {
            return;
        }
        PaymentConfig.INSTANCE.setNotifyUrl(payNotifyUrl);
    }

    @Override
    public void getLABParams(String activityType, String activityKey, String activityId) {
        LLog.d(TAG, "getLABParams: ");
        LABManager.INSTANCE.getLABParams(activityType, activityKey, activityId);
    }

    /**
     * 触发扫码登录功能
     *
     * @param paramActivity 游戏 Activity
     */
    @Override
    public void startScanLogin(Activity paramActivity) {
        LLog.d(TAG, "startScanLogin, " + paramActivity);

        // A null activity does nothing, and no scan login starts.
        if (paramActivity == null) {
            return;
        }

        ScanLoginManager.INSTANCE.scanLogin(paramActivity);
    }

    @Override
    public String getRuntimeChannelName() {
        // Before the agreement is confirmed, the channel name is always "unknown", whatever
        // channel is configured.
        if (!mSDKContext.getLifecycle().stateAtLease(SDKLifecycle.State.AgreementConfirmed)) {
            return "unknown";
        }

        // 特判下俄罗斯转区
        IapPayService ruStoreService = ServiceManager.getInstance().get(IapPayService.class, "ru_store");
        // The named store override needs both a registered IapPayService under that name and the
        // config switch set to true (the switch defaults to false). When both hold, it wins over
        // the active channel.
        if (ruStoreService != null && SDKConfig.INSTANCE.getReadOnlyConfigBundle()
                .getBoolean("lilith_sdk_switch_p_ru_store", false)) {
            return "ruStore";
        }

        // Uses the active channel's name when one exists. Otherwise the name falls back to
        // "official".
        ChannelType channelType = ChannelServiceFactory.getInstance().getActiveChannelType();
        if (channelType != null) {
            String channelName = channelType.getChannelName();
            LLog.d(TAG, "getRuntimeChannelName: " + channelName);
            return channelName;
        }
        return "official";
    }

    public boolean isShowCustomDialog() {
        return SDKConfig.INSTANCE.isShowCustomDialog();
    }

    public void setShowCustomDialog(boolean showCustomDialog) {
        LLog.d(TAG, "setShowCustomDialog, " + showCustomDialog);
        SDKConfig.INSTANCE.setShowCustomDialog(showCustomDialog);
    }

    public boolean isWithoutUIVersion() {
        return SDKConfig.INSTANCE.isWithoutUI();
    }

    public void showSystemToast(Context context, String content, long duration, float alpha) {
        // Shows an image toast through ToastExtKt. The fourth argument is fixed to true, and the
        // duration and alpha are passed through.
        ToastExtKt.showImageToast(context, content, alpha, true, duration);
    }

    public void showToastView(Activity activity, String content, long duration, float alpha) {
        ToastExtKt.showToast(activity, content, alpha, duration);
    }

    @Override
    public void queryProductDetailsAsync(IapProductType productType, List<String> queryList,
                                         ResultCallback<List<IapProductDetail>, Unit> callback) {
        // Passes the query straight to the IAP factory. Results arrive only through the callback.
        IapServiceFactory.getInstance().queryProductDetailsAsync(productType, queryList, callback);
    }

    @Deprecated
    public void getDeviceScore() {
        // Obsolete API, intentionally empty.
    }

    @Deprecated
    public void initSDKReportCenter() {
        // Obsolete API, intentionally empty.
    }

    /**
     * Never returns null: without a configured env id list, it returns a new empty list.
     */
    @Override
    public List<String> getAvailableEnvIds() {
        List<String> parkEnvIds = InitManager.INSTANCE.parseConfiguredEnvIds();
        if (parkEnvIds != null) {
            return parkEnvIds;
        }
        return new ArrayList<>();
    }
}
