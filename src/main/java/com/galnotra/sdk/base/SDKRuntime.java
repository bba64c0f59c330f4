/*
 * Process-wide singleton, built lazily by a holder class, that ties the SDK's pieces together.
 * onCreate stores the SDKContext, starts threads and initializes ManagerCenter. onDestroy tears
 * down abuse managers, then ManagerCenter managers, then threads. In between it resolves legacy
 * numbered managers, handlers and databases, wraps the internal observable, and reads most
 * settings straight from SDKConfig. Its own mutable state is the context, the game locale and the
 * abuse manager center.
 */
package com.galnotra.sdk.base;

import android.content.Context;
import android.content.Intent;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.database.AccountSQLiteHelper;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.model.ComplicanceMode;
import com.galnotra.sdk.base.model.ConfigParmsInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.vip.LilithVip;
import com.galnotra.sdk.common.callback.ParkInitCallback;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.compliance.abuse.AbuseManagerCenter;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.core.bean.ParkWayInfo;

import java.util.Locale;

/**
 * The SDK's process-wide runtime: threads, HTTP engine, config, the numbered manager and handler
 * registries and the internal observers. LilithSDK creates it in init and destroys it in unInit.
 */
public class SDKRuntime {

    private static final String TAG = "SDKRuntime";

    /**
     * Legacy handler ids, built by class name on first request.
     */
    private static final String[] HANDLER_CLASSES = new String[17];

    static {
        HANDLER_CLASSES[0] = "com.galnotra.sdk.LoginHandler";
        HANDLER_CLASSES[1] = "com.galnotra.sdk.AccountBindHandler";
        HANDLER_CLASSES[5] = "com.galnotra.sdk.PasswordHandler";
        HANDLER_CLASSES[14] = "com.galnotra.sdk.RealNameHandler";
        HANDLER_CLASSES[15] = "com.galnotra.sdk.EmailCodeHandler";
        HANDLER_CLASSES[16] = "com.galnotra.sdk.EmailCodeHandler2";
    }

    /**
     * Holder idiom: the JVM builds INSTANCE on the first getInstance call, thread-safely and with
     * no locking in getInstance.
     */
    private static class InstanceHolder {
        private static final SDKRuntime INSTANCE = new SDKRuntime();
    }

    public static SDKRuntime getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private SDKContext mSDKContext;
    /**
     * Volatile, so a locale set on one thread is seen by readers on others. It stays null until
     * setLocale gets a non-null locale.
     */
    private volatile Locale mGameLocale;
    private AbuseManagerCenter mAbuseManagerCenter;

    private SDKRuntime() {
    }

    /**
     * The context is stored before the managers are initialized, so getSDKContext already returns
     * it during initManagers.
     */
    public void onCreate(SDKContext sdkContext) {
        mSDKContext = sdkContext;
        getThreadManager().onCreate();
        ManagerCenter.getInstance().initManagers(sdkContext);
    }

    public void onDestroy() {
        // Abuse managers, if initAbuseManager created them, go first, and the reference is dropped
        // so a later call does not destroy them again.
        if (mAbuseManagerCenter != null) {
            // Ids run from 0 through MANAGER_END inclusive.
            for (int i = 0; i <= AbuseManagerCenter.MANAGER_END; i++) {
                BaseManagerHolder.destroy(mAbuseManagerCenter.getComponent(i));
            }
            mAbuseManagerCenter = null;
        }
        for (int i = 0; i <= ManagerCenter.MANAGER_END; i++) {
            // BaseManagerHolder catches each onDestroy exception, so one failing manager does not
            // stop the loop.
            BaseManagerHolder.destroy(ManagerCenter.getInstance().getComponent(i));
        }
        // Threads stop last, after each manager's onDestroy has run.
        getThreadManager().onDestroy();
    }

    public void initAbuseManager() {
        // Stored in the field before initManagers runs, so getAbuseManagerCenter already returns
        // it during initialization.
        AbuseManagerCenter center = new AbuseManagerCenter();
        mAbuseManagerCenter = center;
        center.initManagers();
    }

    public AbuseManagerCenter getAbuseManagerCenter() {
        return mAbuseManagerCenter;
    }

    public SDKContext getSDKContext() {
        return mSDKContext;
    }

    public Context getApplicationContext() {
        // Prefers the Application from the context given to onCreate. Before onCreate, or when
        // that context has none, it falls back to SDKConfig's application.
        if (mSDKContext != null && mSDKContext.getApplication() != null) {
            return mSDKContext.getApplication();
        }
        return SDKConfig.INSTANCE.getApplication();
    }

    public ConfigParmsInfo getConfigParmsInfo() {
        return SDKConfig.INSTANCE.getConfigParams();
    }

    public ThreadManager getThreadManager() {
        return ThreadManager.getInstance();
    }

    public HttpsEngine getHttpsEngine() {
        return HttpsEngine.getInstance();
    }

    public String getParkWayEnvId() {
        return SDKConfig.INSTANCE.getEnvId();
    }

    public boolean isForeign() {
        return SDKConfig.INSTANCE.isForeign();
    }

    public boolean isDebug() {
        return SDKConfig.INSTANCE.isDebug();
    }

    public boolean getAudit() {
        return SDKConfig.INSTANCE.isAudit();
    }

    /**
     * Legacy manager 0, the user manager its callers cast it to.
     */
    private final com.galnotra.sdk.UserManager mUserManager = new com.galnotra.sdk.UserManager();

    /**
     * Legacy manager ids: 0 is the user manager (the pay manager is ManagerCenter's 0); the others are those of ManagerCenter
     * (1 Facebook login, 2 Play Games).
     */
    @SuppressWarnings("unchecked")
    public <T> T getManager(int id) {
        // Id 0 never reaches ManagerCenter; it always yields this class's own user manager,
        // created with the runtime.
        if (id == 0) {
            // Unchecked cast: a caller asking for the wrong type fails with ClassCastException at
            // its own assignment, not here.
            return (T) mUserManager;
        }
        return (T) ManagerCenter.getInstance().getComponent(id);
    }

    /**
     * Legacy numbered handlers (0 login, 1 bind, 5 password, 14 real name, 15/16 email code); an
     * unknown id or an absent class gives null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getHandler(int id) {
        // Bounds and empty slots are checked before any reflection, e.g. id 3 or 17 returns null
        // without logging.
        if (id < 0 || id >= HANDLER_CLASSES.length || HANDLER_CLASSES[id] == null) {
            return null;
        }
        try {
            // A ClassNotFoundException from Class.forName lands in the catch below and returns
            // null with a warning.
            return (T) HandlerFactory.get(Class.forName(HANDLER_CLASSES[id]));
        } catch (Exception e) {
            LLog.w(TAG, "getHandler " + id + " fail " + e.getMessage());
            return null;
        }
    }

    /**
     * Id 0 is the account database.
     */
    @SuppressWarnings("unchecked")
    public <T> T getDBHelper(int id) {
        // Any id other than 0 gives null.
        if (id != 0) {
            return null;
        }
        // Goes through getApplicationContext, so it also resolves before onCreate through
        // SDKConfig's application.
        return (T) AccountSQLiteHelper.getInstance(getApplicationContext());
    }

    public void addObserver(BaseObserver observer) {
        Observables.getInternal().addObserver(observer);
    }

    public void addObserver(BaseObserver observer, int type) {
        Observables.getInternal().addObserver(observer, type);
    }

    public void deleteObserver(BaseObserver observer) {
        Observables.getInternal().deleteObserver(observer);
    }

    /**
     * The varargs reach notifyCmd as one array.
     */
    public void notifyObservers(int cmd, Object... args) {
        Observables.getInternal().notifyCmd(cmd, args);
    }

    /**
     * Sends an SDK broadcast restricted to this app's own package.
     */
    public void sendBroadcast(Intent intent) {
        // Returns silently when there is no context yet or no intent.
        Context context = getApplicationContext();
        if (context == null || intent == null) {
            return;
        }
        // Changes the caller's intent: its package is set to this app's.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void sendRefreshVipBroadcast() {
        // Sends no Intent; it only asks LilithVip to recheck the red point.
        LilithVip.INSTANCE.checkVipRedPoint();
    }

    /**
     * Reports the init result to the game's init callback: initSuccess, or initFail with the code.
     */
    public void sentInitParkWayState(ParkWayInfo parkWayInfo, boolean success, String errCode) {
        // Read at call time, so a callback set on LilithSDK after init is still used.
        ParkInitCallback callback = LilithSDK.getInstance().getParkInitCallback();
        if (callback == null) {
            // Without a callback the result is only logged.
            LLog.w(TAG, "sentInitParkWayState: no init callback, success = " + success);
            return;
        }
        if (success) {
            callback.initSuccess();
        } else {
            // A null code is passed on as "".
            callback.initFail(errCode == null ? "" : errCode);
        }
    }

    /**
     * The user to log in automatically (the current account manager decides).
     */
    public User getAutoLoginUser() {
        return UserManager.getInstance().getAutoLoginUser();
    }

    public boolean isAutoLoginSupported() {
        return UserManager.getInstance().isAutoLoginSupported();
    }

    /**
     * A null locale is ignored, leaving every previous setting in place.
     */
    public void setLocale(Locale locale) {
        if (locale == null) {
            return;
        }
        // Three places are updated in turn: this field, SDKConfig and BaseActivity's override.
        mGameLocale = locale;
        SDKConfig.INSTANCE.setLocale(locale);
        BaseActivity.setOverrideLocale(locale);
    }

    /**
     * The locale the game set, or the SDK's current one when the game set none.
     */
    public Locale getGameLocale() {
        // Read once into a local, so the null check and the return see the same value.
        Locale locale = mGameLocale;
        return locale != null ? locale : SDKConfig.INSTANCE.getLocale();
    }

    /**
     * In publication (compliance) mode the language is fixed by the publish region; null otherwise.
     */
    public Locale getComplicanceLockedLocale() {
        // Only DOMESTIC, TAIWAN and VIETNAM lock a locale; every other mode returns null.
        ComplicanceMode mode = SDKConfig.INSTANCE.isComplicanceMode();
        switch (mode) {
            case DOMESTIC:
                return Locale.SIMPLIFIED_CHINESE;
            case TAIWAN:
                return Locale.TRADITIONAL_CHINESE;
            case VIETNAM:
                // Built per call, so callers get a new but equal Locale each time.
                return new Locale("vi", "VN");
            default:
                return null;
        }
    }

    private static final class BaseManagerHolder {
        /**
         * Null managers are skipped, and an Exception from onDestroy is logged as a warning rather
         * than propagated.
         */
        static void destroy(LifeCycleInterface manager) {
            if (manager == null) {
                return;
            }
            try {
                manager.onDestroy();
            } catch (Exception e) {
                LLog.w(TAG, "manager onDestroy fail " + e.getMessage());
            }
        }
    }
}
