/*
 * Sends SDK-internal tracking events (init, version fetch, login, purchase, download, role and
 * trace logs) through AliLogTrackInteriorManager, after setting up the logging library with
 * device, app and privacy parameters. initInBackground runs that setup on the ThreadManager
 * executor, and the same setup also loads logLevel. Until the setup finishes, the gated report
 * methods see 0 and return early. Login and role reports first copy the current user and role into
 * AliLogerLocalParmsCenter through syncLoginInfo. Init, version, begin-login and download events
 * use the before-login upload, and end-login, purchase and role events use the after-login one.
 */
package com.galnotra.sdk.base.report.ali;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galnotra.sdk.BaseReporter;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.logalihelper.AliLogApplication;
import com.galnotra.sdk.logalihelper.AliLogTrackInteriorManager;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.logalihelper.helper.bean.AppInfo;
import com.galnotra.sdk.logalihelper.helper.bean.PrivacyInfo;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

import java.util.HashMap;
import java.util.List;

public class AliTrackInteriorReporter extends BaseReporter {

    public static final String TAG = "AliTrackInteriorReporter";

    /**
     * Hold the last role seen by syncLoginInfo; they keep their previous values when no role info
     * is available.
     */
    public String roleId = "";
    public String serverId = "";

    /**
     * Written on the executor thread in initLogParams and read by the report methods on the
     * callers' threads.
     */
    public int logLevel = 0;

    /**
     * Gated events are sent only when the configured level is at least 2.
     */
    public final int minLogLevel = 2;

    /**
     * Maps both null and "" to "".
     */
    private String nullToEmpty(String inputStr) {
        return TextUtils.isEmpty(inputStr) ? "" : inputStr;
    }
    private void syncLoginInfo() {
        try {
            // Manager slot 0 is cast to UserManager; if the type does not match, the cast throws
            // and the catch below handles it.
            UserManager userManager = (UserManager) SDKRuntime.getInstance()
                    .getManager(0);
            if(userManager != null) {
                RoleInfo roleInfo = userManager.getRoleInfo();
                if(roleInfo != null) {
                    roleId = roleInfo.getRoleId();
                    serverId = String.valueOf(roleInfo.getServerIdForReport());
                }

                String gameId = SDKRuntime.getInstance().getConfigParmsInfo().getAppId();
                User user = userManager.getUser();
                if (user != null) {
                    // Joined from the config app id and the user's uid, so app id "1001" and uid
                    // 42 give "1001-42".
                    String userId = gameId+"-"+user.getAppUid();
                    String openId = user.userInfo.getGmOpenId();
                    AliLogerLocalParmsCenter.getInstance().setAppToken(user.getAppToken());
                    AliLogerLocalParmsCenter.getInstance().setAppUid(String.valueOf(user.getAppUid()));
                    // Uses roleId and serverId as just refreshed, or the earlier values if no role
                    // info was found.
                    AliLogerLocalParmsCenter.getInstance().setSLSUserInfo(userId, openId, roleId, serverId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void initInBackground(Context context) {
        try {
            // This try only covers submitting the task; exceptions thrown later inside
            // initLogParams are not caught here.
            ThreadManager.getExecutor().execute(() -> initLogParams(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String socInfo = "";
    public String gpuInfo = "";
    /**
     * Collects config values, locale, SDK version, SoC/GPU info and device identifiers into
     * ParametersHelper, then starts the logger with them.
     */
    private void initLogParams(Context context) {
        String gameId = SDKRuntime.getInstance().getConfigParmsInfo().getGameId();
        String lilithChannelId = SDKRuntime.getInstance().getConfigParmsInfo().getChannelId();
        String pkgName = SDKRuntime.getInstance().getConfigParmsInfo().getPackName();
        String lang = AppUtils.getAppLocale(SDKRuntime.getInstance().getApplicationContext()).getLanguage();
        String sdkVersion = AppUtils.getSDKVersionName(LilithSDK.getInstance().getApplication());

        logLevel = SDKRuntime.getInstance().getConfigParmsInfo().getSlsLogLevel();
        boolean init = SDKRuntime.getInstance().getConfigParmsInfo().isParkWayEnvState();

        socInfo = AppUtils.getSocInfo();
        gpuInfo = AppUtils.getGPUInfo();

        String envId = SDKRuntime.getInstance().getParkWayEnvId();

        String appId = SDKRuntime.getInstance().getConfigParmsInfo().getAppId();
        List<String> domains = SDKRuntime.getInstance().getConfigParmsInfo().getSdkHostList();
        // Reads the same config channel id as lilithChannelId, and AppInfo receives both.
        String rawCpId = SDKRuntime.getInstance().getConfigParmsInfo().getChannelId();

        String installId = AppUtils.getInstallId();

        ParametersHelper parametersHelper = ParametersHelper.getInstance();
        // The builder calls are chained, so privacy, app and device info are all set before
        // loggerSDKInit reads the helper.
        parametersHelper.initPrivacyInfo(new PrivacyInfo(DeviceUtils.getAndroidId(context),
                DeviceUtils.getDeviceId(context),
                DeviceUtils.getMacAddress(context),
                DeviceUtils.getGoogleAdId(context),
                DeviceUtils.getDRMId(),
                DeviceUtils.retrieveDeviceAbi(),
                DeviceUtils.getIMSI(context)))
                .initAppInfo(new AppInfo(gameId, appId, envId, lilithChannelId, rawCpId, sdkVersion,
                        pkgName, installId, lang, init, domains))
                .initDeviceInfo(socInfo, gpuInfo);
        AliLogApplication.getInstance().loggerSDKInit(context, parametersHelper);

        // write sessionId to temp
        if(SDKRuntime.getInstance().getConfigParmsInfo().isSDKDebug()) {
            String sessionId = LogConfigSettingHelper.getInstance().getLogSessionId();
            // Stored under "sessionId" in the "temp" preferences in multi-process mode; apply
            // writes asynchronously.
            SharedPreferences  sharedPreferences = context.getSharedPreferences("temp", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("sessionId", sessionId).apply();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the logger started by initLogParams.
        AliLogApplication.getInstance().loggerUnInit();
    }

    @Override
    public void reportInit() {
        try {
            if (logLevel < minLogLevel) {
                return;
            }
            AliLogTrackInteriorManager.getInstance().uploadLoginBeforeInteriorLog("init","");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void reportGetVersion() {
        try {
            if (logLevel < minLogLevel) {
                return;
            }
            AliLogTrackInteriorManager.getInstance().uploadLoginBeforeInteriorLog("get_version","");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportBeginLogin(int loginType, String extraData) {
        try {
            if (logLevel < minLogLevel) {
                return;
            }
            HashMap<String, String> mapParams = new HashMap<>();
            mapParams.put("login_type", String.valueOf(loginType));
            // Null or empty extraData is sent as "".
            mapParams.put("login_id",  nullToEmpty(extraData));
            AliLogTrackInteriorManager.getInstance().uploadLoginBeforeInteriorLog("begin_login", "login", mapParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void reportEndLogin(int loginType, String loginUid, String openId, boolean isNewUser) {
        // Runs before the level check, so the login identity reaches AliLogerLocalParmsCenter even
        // when the event itself is suppressed.
        syncLoginInfo();
        if (logLevel < minLogLevel) {
            return;
        }

        HashMap<String, String> mapParams = new HashMap<>();
        mapParams.put("login_type", String.valueOf(loginType));
        // Unlike begin_login, loginUid is stored as given, including null.
        mapParams.put("login_id", loginUid);
        mapParams.put("first_login", String.valueOf(isNewUser));
        AliLogTrackInteriorManager.getInstance().uploadLoginAfterInteriorLog("end_login", "login", mapParams);
    }

    @Override
    public void reportPrePay() {
        try {
            if (logLevel < minLogLevel) {
                return;
            }
            AliLogTrackInteriorManager.getInstance().uploadLoginAfterInteriorLog("pre_purchase","pay", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportPaySuccess() {
        try {
            if (logLevel < minLogLevel) {
                return;
            }
            AliLogTrackInteriorManager.getInstance().uploadLoginAfterInteriorLog("purchase_success","pay", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportPayFailed() {
        try {
            if (logLevel < minLogLevel) {
                return;
            }
            AliLogTrackInteriorManager.getInstance().uploadLoginAfterInteriorLog("purchase_fail","pay", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportDownload(String packageName,
                               int packageSize,
                               String startTime,
                               String endTime,
                               boolean downloadSuccess) {
        if (logLevel < minLogLevel) {
            return;
        }
        HashMap<String, String> mapParams = new HashMap<>();
        mapParams.put("file_name", packageName);
        mapParams.put("file_size", String.valueOf(packageSize));
        // String.valueOf turns a null startTime into "null".
        mapParams.put("start_time", String.valueOf(startTime));
        // end_time is added only on success; a failed download carries start_time and
        // result=false.
        if (downloadSuccess) {
            mapParams.put("end_time", endTime==null?"":endTime);
        }
        mapParams.put("result", String.valueOf(downloadSuccess));
        AliLogTrackInteriorManager.getInstance().uploadLoginBeforeInteriorLog("download", "download", mapParams);
    }

    @Override
    public void reportWithRoleInfo(RoleInfo info) {
        syncLoginInfo();
        // Not gated by logLevel; info is rendered through string concatenation, so a null info
        // gives "roleInfo=null".
        AliLogTrackInteriorManager.getInstance().uploadLoginAfterInteriorLog("role_info_re", "", "roleInfo=" + info);
    }

    @Override
    public void reportTraceLog(String logName, String msg, int logLevel, String tag) {
        // Switches on the parameter, which shadows the field: 1 uploads as an error log, 0 as a
        // before-login log and 2 as a debug log, and any other value is dropped. The configured
        // threshold is not applied here.
        switch (logLevel) {
            case 1:
                try {
                    AliLogTrackInteriorManager.getInstance().uploadErrorlog(logName, msg, tag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 0:
                try {
                    AliLogTrackInteriorManager.getInstance().uploadLoginBeforeInteriorLog(logName, msg, tag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    AliLogTrackInteriorManager.getInstance().uploadDebuglog(logName, msg, tag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void reportAccountTraceLog(String msg, String logLevel, String logName, HashMap<String, String> hashMap) {
        try {
            LLog.d(TAG, "message = " + msg +", logLevel = " + logLevel + ", tag = " + logName);
            // Sent whatever the configured log level is.
            AliLogTrackInteriorManager.getInstance().uploadErrorNewLog(msg, logLevel, logName, hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
