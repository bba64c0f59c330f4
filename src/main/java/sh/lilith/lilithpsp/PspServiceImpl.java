/*
 * Adapts the host SDK's customer-service proxy calls onto LilithPSP. onCreate initialises
 * LilithPSP, gives it a ParkService that routes logging, flushing, zipping and uploading to the
 * offline XLogService, and subscribes to login and password-reset events. setUpCustomerService
 * stores the region and registers the notification callback; unless PspParkConfig is
 * config-driven, it also records the app ID, logs the user in and starts the red-point timer.
 * Account, role and locale state is kept in fields and merged in updateUserInfo(String, String),
 * the only place that calls LilithPSP.login. showCustomerServicePage either opens the PSP page or
 * shows an email dialog on the UI thread, and onDestroy removes the two observers.
 */
package sh.lilith.lilithpsp;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.CustomerServiceProxy;
import com.galnotra.sdk.account.AccountService;
import com.galnotra.sdk.account.base.observer.LoginObserver;
import com.galnotra.sdk.account.base.observer.ResetPassObserver;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.ConfigParmsInfo;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.base.ui.Alert;
import com.galnotra.sdk.common.offline.log.XLogFactory;
import com.galnotra.sdk.common.offline.log.XLogService;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.UiThreadKt;
import com.galnotra.sdk.lifecycle.SDKUIState;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import sh.lilith.lilithpsp.callback.OnUploadParkLogCallback;
import sh.lilith.lilithpsp.callback.OnZipParkLogCallback;
import sh.lilith.lilithpsp.common.Config;
import sh.lilith.lilithpsp.service.ParkService;

public class PspServiceImpl extends CustomerServiceProxy {
    private static final String TAG = "CustomerService";

    /**
     * Numeric form of the role ID last parsed in updateUserInfo. It stays 0 until a role with a
     * numeric ID is set, and it keeps its old value when a later ID fails to parse.
     */
    private long roleId;
    /**
     * Region passed to setUpCustomerService. ParamsHelper adds it to the ext info when the PSP
     * page opens, so it is only non-empty if setup ran before showCustomerServicePage.
     */
    private String mBbxRegion = "";
    /**
     * Last account UID and token read from AccountService. updateUserInfo(String, String) uses
     * them when it receives empty values.
     */
    private String appUid = "";
    private String appToken = "";
    private RoleInfo mRoleInfo = new RoleInfo();
    private String mLocaleString = "";
    /**
     * Once true, ensureLocaleString no longer fills in a default, even if the stored code is
     * empty.
     */
    private boolean isLocaleManuallySet = false;
    private String mExtInfo = "";
    private final XLogService logService = XLogFactory.INSTANCE.getInstance();

    /**
     * Both observers pass the login or reset response to updateUserInfoFromJson, so a fresh token
     * from either flow reaches PSP.
     */
    private final LoginObserver mLoginObserver = new LoginObserver() {
        @Override
        protected void onSuccess(int requestId, Map<String, String> requestParams, final JSONObject response) {
            PspServiceImpl.this.updateUserInfoFromJson(response);
        }
    };

    private final ResetPassObserver mRestPassObserver = new ResetPassObserver() {
        @Override
        protected void onSuccess(int requestId, Map<String, String> requestParams, final JSONObject response) {
             PspServiceImpl.this.updateUserInfoFromJson(response);
        }
    };

    /**
     * Reads app_uid and app_token, with missing keys giving empty strings, which the two-argument
     * updateUserInfo replaces with the stored fields. These response values are passed on but not
     * saved into the fields. A null response does nothing, and the timer starts only after the
     * login call.
     */
    private void updateUserInfoFromJson(final JSONObject response) {
        if (response == null) {
            return;
        }

        final String rspAppUid = response.optString("app_uid", "");
        final String rspAppToken = response.optString("app_token", "");

        updateUserInfo(rspAppUid, rspAppToken);

        // 请求客服系统
        LilithPSP.startRedPointTimer();
    }

    /**
     * Sink handed to LilithPSP in onCreate; logging, flushing, zipping and uploading all go to the
     * shared XLogService.
     */
    private final ParkService parkService = new ParkService() {
        @Override
        public void log(String tag, String msg) {
            logService.d(tag, msg);
        }

        @Override
        public void flush() {
            logService.flush();
        }

        @Override
        public void zipLog(String fileName, OnZipParkLogCallback callback) {
            LLog.d(TAG, "zipLog: fileName: " + fileName);
            // Reports true when zipLog returns a non-null result. With no SDK context, the
            // callback is not invoked.
            if (SDKConfig.INSTANCE.getContext() != null) {
                callback.onResult(logService.zipLog(SDKConfig.INSTANCE.getContext(), fileName) != null);
            }
        }

        @Override
        public void uploadLog(String fileName, String uploadSign, OnUploadParkLogCallback callback) {
            if (SDKConfig.INSTANCE.getContext() != null) {
                // The callback gets the flag from the upload completion unchanged. With no SDK
                // context, no upload starts and the callback is not called.
                logService.uploadZipLog(SDKConfig.INSTANCE.getContext(), fileName, uploadSign, success -> {
                    LLog.d(TAG, "onUploadFinish: upload success ");
                    callback.onResult(success);
                });
            }
        }
    };

    @Override
    public void setUseRoleInfo(RoleInfo roleInfo) {
        // Stores the role and sends login again at once, so PSP sees the new role ID.
        mRoleInfo = roleInfo;
        updateUserInfo();
    }

    @Override
    public void setLocale(Locale locale) {
        // A null locale is ignored. Otherwise the converted code is kept, and the manual flag
        // stops ensureLocaleString from replacing it even if it is empty.
        if (locale != null) {
            mLocaleString = DeviceUtils.getLilithLanguageCode(locale);
            isLocaleManuallySet = true;
        }
    }

    @Override
    public void onCreate(Context context) {
        // The park service and the observers are registered only after init succeeds. Any
        // exception is logged and leaves them unregistered.
        try {
            boolean isF = SDKConfig.INSTANCE.isForeign();

            LilithPSP.init(context.getApplicationContext(), isF);
            LilithPSP.setParkServiceInstance(parkService);

            logSetupState("onCreate", PspParkConfig.isConfigDriven(), false);

            // 监听登录 & 重置密码
            Observables.getInternal().addObserver(mLoginObserver);
            Observables.getInternal().addObserver(mRestPassObserver);
        } catch (Exception e) {
            LLog.e(TAG, "onCreate exception", e);
        }
    }

    @Override
    public void onDestroy() {
        Observables.getInternal().deleteObserver(mLoginObserver);
        Observables.getInternal().deleteObserver(mRestPassObserver);
    }

    @Override
    public void setCustomerServiceDebug(boolean isDebug) {
        // PSP takes the debug flag as 1 or 0.
        LilithPSP.setDebug(isDebug ? 1 : 0);
        LLog.d(TAG, "setCustomerServiceDebug:" + getDebugLogFields());
    }

    @Override
    public void setUpCustomerService(String pspAppId, String bbxRegion, CustomerServiceInterface.CustomerServiceListener listener) {
        // region
        mBbxRegion = bbxRegion;

        // Registered before the config-driven check, so notifications reach the listener in both
        // modes. A null listener makes the callback do nothing.
        LilithPSP.setCallback((type, msg) -> {
            if (listener != null) {
                LLog.d(TAG, "LilithPSP Callback, Type = " + type + ", Msg = " + msg);
                listener.onReceiveNotification(type);
            }
        });

        // In config-driven mode, the supplied pspAppId is ignored and no login or timer is started
        // from here.
        if (PspParkConfig.isConfigDriven()) {
            logSetupState("setUpCustomerService", true, true);
            return;
        }

        // The app ID must be stored before updateUserInfo, which reads it back through
        // PspParkConfig.getPspAppId for the login call.
        PspParkConfig.updatePspAppId(pspAppId);

        logSetupState("setUpCustomerService", true, false);

        // 上报用户信息
        updateUserInfo();

        // 请求客服系统
        LilithPSP.startRedPointTimer();
    }

    @Override
    public void showCustomerServicePage(String extInfo) {
        // 通知 PSP SDK 显示 Web 客服界面
        String pspAppId = PspParkConfig.getPspAppId();
        String customerServiceEmail = PspParkConfig.getCustomerServiceEmail();

        // In the fallback case, the dialog is posted to the UI thread while the log flush happens
        // at once, and the PSP page is not opened.
        if (PspParkConfig.shouldShowEmailFallback(pspAppId, customerServiceEmail)) {
            LLog.i(TAG, "showCustomerServicePage fallback: customer service email");
            UiThreadKt.runOnUiThread(() -> showCustomerServiceEmailFallback(customerServiceEmail.trim()));
            logService.flush();
            return;
        }

        LLog.d(TAG, "showCustomerServicePage use PSP flow");
        // The region stored by setUpCustomerService is merged into the caller's ext info before
        // the page opens.
        String sdkInfo = ParamsHelper.addSdkInfo(extInfo, mBbxRegion);
        LilithPSP.showPageWithExtInfo(sdkInfo);
        logService.flush();
    }

    private void showCustomerServiceEmailFallback(String customerServiceEmail) {
        // Prefers the top activity, then the game activity. An activity that is null, finishing or
        // destroyed is skipped, and if neither is usable nothing is shown.
        Activity activity = SDKUIState.Companion.getInstance().getTopActivity();
        if (!isActivityAvailable(activity)) {
            activity = SDKUIState.Companion.getInstance().getGameActivity();
        }
        if (!isActivityAvailable(activity)) {
            LLog.w(TAG, "showCustomerServicePage fallback ignored: activity unavailable");
            return;
        }

        // If the dialog fails with a RuntimeException, it is logged here rather than thrown to the
        // caller.
        try {
            new Alert.Builder(activity)
                    .setTitle(com.galnotra.sdk.base.i18n.R.string.lilith_psp_customer_service_title)
                    .setMessage(activity.getString(com.galnotra.sdk.base.i18n.R.string.lilith_psp_customer_service_email_message, customerServiceEmail))
                    .setPositiveButton(R.string.lilithchat_sdk_ok)
                    .show();
        } catch (RuntimeException e) {
            LLog.w(TAG, "showCustomerServicePage fallback ignored: dialog show failed", e);
        }
    }

    private boolean isActivityAvailable(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Refreshes UID and token from the current account when there is one; otherwise the stored
     * values are reused. For example, a user whose UID is 42 sets appUid to "42".
     */
    private void updateUserInfo() {
        AccountService accountService = ServiceManager.getInstance().get(AccountService.class);
        if (accountService != null) {
            User user = accountService.getCurrentUser();
            if (user != null) {
                // 用户UID
                appUid = String.valueOf(user.getAppUid());
                // 用户Token
                appToken = user.getAppToken();
            }
        }
        updateUserInfo(appUid, appToken);
    }

    /**
     * The parameters shadow the fields, and an empty argument falls back to the stored field
     * value. A role ID of "10086" becomes 10086; a non-numeric ID throws, the exception is
     * swallowed, and roleId keeps its previous value.
     */
    private void updateUserInfo(String appUid, String appToken) {
        try {
            if (mRoleInfo != null && !TextUtils.isEmpty(mRoleInfo.getRoleId())) {
                roleId = Long.parseLong(mRoleInfo.getRoleId());
            }
        } catch (Exception e) {
            // ignore
        }

        if (TextUtils.isEmpty(appUid)) {
            appUid = PspServiceImpl.this.appUid;
        }
        if (TextUtils.isEmpty(appToken)) {
            appToken = PspServiceImpl.this.appToken;
        }
        String pspAppId = PspParkConfig.getPspAppId();

        // The locale must be settled before the login call, which sends mLocaleString.
        ensureLocaleString();

        LLog.i(
            TAG,
            "setCustomerServiceUserInfo mode=" + PspParkConfig.getMode()
                + " config_source=" + PspParkConfig.getConfigSource()
                + " appUid:" + appUid
                + " roleId:" + roleId
                + " pspAppId:" + pspAppId
                + getDebugLogFields()
        );

        // Every argument comes from fields, config or PspParkConfig, so each call sends the full
        // current state again.
        LilithPSP.login(SDKConfig.INSTANCE.getConfigParams().getAppId(), appUid, appToken, roleId, mLocaleString, pspAppId, "", mExtInfo);
    }

    private void logSetupState(String entry, boolean setupDone, boolean manualSetupIgnored) {
        LLog.d(
            TAG,
            entry + ": mode=" + PspParkConfig.getMode()
                + " config_source=" + PspParkConfig.getConfigSource()
                + " setup_done=" + setupDone
                + " manual_setup_ignored=" + manualSetupIgnored
                + " pspAppId=" + PspParkConfig.getPspAppId()
                + getDebugLogFields()
                + " park_server_region=" + PspParkConfig.getParkServerRegion()
        );
    }

    /**
     * Fills in a default only when no locale was set manually and none is stored: "en" when
     * SDKConfig reports foreign, otherwise "zh_CN".
     */
    private void ensureLocaleString() {
        if (isLocaleManuallySet || !TextUtils.isEmpty(mLocaleString)) {
            return;
        }

        mLocaleString = SDKConfig.INSTANCE.isForeign() ? "en" : "zh_CN";
    }

    /**
     * park_debug only means something once parkwayEnv is non-empty. An empty parkwayEnv gives
     * park_debug_ready=false and park_debug=UNKNOWN; a non-empty one prints isSDKDebug.
     */
    private String getDebugLogFields() {
        ConfigParmsInfo configParams = SDKConfig.INSTANCE.getConfigParams();
        String parkwayEnv = configParams.getParkwayEnv();
        boolean isParkDebugReady = !TextUtils.isEmpty(parkwayEnv);
        return " park_debug_ready=" + isParkDebugReady
            + " parkwayEnv=" + parkwayEnv
            + " park_debug=" + (isParkDebugReady ? String.valueOf(configParams.isSDKDebug()) : "UNKNOWN")
            + " psp_debug=" + Config.getInstance().pspIsDebug
            + " psp_debug_manual_override=" + PspParkConfig.pspDebugManuallySet;
    }
}
