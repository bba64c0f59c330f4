/*
 * Builds the key-value sets attached to each uploaded log: logBaseParam builds the tag set and
 * getCommonBody the body set. Each set starts from device values computed once and cached, then
 * adds values read again from ParametersHelper, the account helpers and Info on every call. Extra
 * maps from ParametersHelper are merged last, so their keys override built-in ones. The single
 * shared instance holds both caches and the context saved by logBaseParam, which getCommonBody
 * later uses for the network type, so logBaseParam should first run with a non-null context.
 */
package com.galnotra.sdk.logalihelper.utils;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.sls.android.producer.Log;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ReportUtil;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReportSpliceParamUtil {
    private static final String TAG = "ReportSpliceParamUtil";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ReportSpliceParamUtil sInstance;
    /**
     * Set only by logBaseParam and read by getCommonBody for the network type.
     */
    private Context mContext;

    /**
     * tag静态参数的缓存
     */
    private volatile Map<String, String> staticTagParams = null;

    /**
     * body静态参数的缓存
     */
    private volatile Map<String, String> staticBodyParams = null;

    private ReportSpliceParamUtil() {
    }

    /**
     * 单例
     */
    public static ReportSpliceParamUtil getInstance() {
        // The unlocked first check skips locking once the instance exists; the second check inside
        // the lock stops two threads from each creating one.
        if (sInstance == null) {
            synchronized (ReportSpliceParamUtil.class) {
                if (sInstance == null) {
                    sInstance = new ReportSpliceParamUtil();
                }
            }
        }
        return sInstance;
    }

    // 拼装log基本参数
    public Map<String, String> logBaseParam(Context context) {
        // A null context returns this empty map and leaves mContext unchanged.
        Map<String, String> map = new HashMap<>();


        if (context != null) {
            mContext = context;
            // Cached static values go in first, so any later put with the same key overrides them.
            map.putAll(getStaticTagParams(context));

            String deviceCarrier = Info.getDeviceCarrier(context);
            map.put("device_carrier", (deviceCarrier == null) ? ("") : (deviceCarrier));
            map.put("mac_address", ParametersHelper.getInstance().getMac());

            String imei = ParametersHelper.getInstance().getImei();
            map.put("imei", imei == null ? "" : imei);

            map.put("imsi", ParametersHelper.getInstance().getImsi() == null ? "" : ParametersHelper.getInstance().getImsi());
            map.put("game_id", LoggerAppUtils.replaceChar(ParametersHelper.getInstance().getGameId()));
            map.put("package_name", LoggerAppUtils.replaceChar(ParametersHelper.getInstance().getPackageName()));
            String googleAdId = ParametersHelper.getInstance().getGoogleAdId();
            // Falls back to Info only when ParametersHelper has no value; the else branch reads
            // the same helper value again.
            if (TextUtils.isEmpty(googleAdId)) {
                googleAdId = Info.getGoogleAdId(context);
            } else {
                googleAdId = ParametersHelper.getInstance().getGoogleAdId();
            }
            map.put("google_aid", googleAdId);
            map.put("language", Info.getLocalLanguage(context));
            map.put("channel_id", LoggerAppUtils.replaceChar(ParametersHelper.getInstance().getChannelName()));
            map.put("device_memory", Info.getAvailMem(context) + "");
            map.put("log_session_id", DeviceUtils.getAliLogSessionId());
            map.put("install_id", ParametersHelper.getInstance().getInstallId());
            String adSdkVersion = ParametersHelper.getInstance().getAdSdkVersion();
            // When the version is null the key is left out entirely, not sent as empty.
            if (adSdkVersion != null) {
                map.put("ad_sdk_version", adSdkVersion);
            }
            try {
                // device_ext is added only when the SDK is not in foreign mode, and its JSON holds
                // only the oaid; with org.json a null oaid leaves the object as {}. Errors here
                // are logged and skipped, so the rest of the map is still returned.
                if (!SDKConfig.INSTANCE.isForeign()) {
                    String oaId = ReportUtil.INSTANCE.getOaIdFromSp(SDKConfig.INSTANCE.getContext());
                    JSONObject jsonDeviceExt = new JSONObject()
                            .put("oaid", oaId);
                    map.put("device_ext", jsonDeviceExt.toString());
                }
            } catch (Exception e) {
                LLog.d(TAG, "device_ext exception: " + e.getMessage());
            }
            //业务SDK额外传的slsTagParam
            Map<String, String> slsTagParams = ParametersHelper.getInstance().getSlsTagParams();
            // Caller-supplied tag params override any built-in key, and null values become "".
            if (slsTagParams != null) {
                for (String key : slsTagParams.keySet()) {
                    map.put(key, (slsTagParams.get(key) != null) ? (slsTagParams.get(key)) : (""));
                }
            }
        }
        return map;
    }

    /**
     * Built on the first call and reused afterwards, so these values reflect the device and the
     * context as they were then. Concurrent first calls may each build a map, and the last
     * assignment is the one kept.
     */
    private Map<String, String> getStaticTagParams(Context context) {

        if (staticTagParams != null) {
            return staticTagParams;
        }
        Map<String, String> staticMap = new HashMap<>();
        staticMap.put("device_brand", Info.getDeviceBrand());
        staticMap.put("device_type", (Info.getDeviceType(context) == null) ? ("") : (Info.getDeviceType(context)));
        staticMap.put("app_version", Info.getVersionName(context) + "");
        // These three identifier keys are always sent as empty strings.
        staticMap.put("idfa", "");
        staticMap.put("idfv", "");
        staticMap.put("real_idfa", "");
        staticMap.put("os_type", Info.getOsType());
        staticMap.put("os_version", Info.getOSVersion());
        // os_name repeats the value of os_type.
        staticMap.put("os_name", Info.getOsType());
        staticMap.put("device_model", Info.getDeviceModel());
        staticMap.put("device_abi", ParametersHelper.getInstance().getDeviceAbi());
        staticMap.put("device_ram", LoggerAppUtils.getTotalRAM(context));
        // Read from a string resource of that name, with "" when the resource is absent.
        staticMap.put("logger_sdk_version", LoggerAppUtils.getConfigValue(context, "ali_logger_sdk_version_name", ""));
        staticMap.put("real_package_name", context.getPackageName());
        staticMap.put("device_name", Info.getDeviceName());
        staticMap.put("cpu_core_number", String.valueOf(Info.getCPUCoreNumber()));
        staticMap.put("cpu_max_freq", Info.getMaxCpuFreq());
        staticMap.put("resolution", Info.getResolution(context));
        staticMap.put("density_dpi", Info.getDensityDpi(context));

        staticTagParams = staticMap;
        return staticMap;
    }

    public Log getCommonLogBody() {
        // Each call builds a new Log from a new body, so seq_id differs between logs.
        Log log = new Log();
        log.putContents(getCommonBody());
        return log;
    }
    // 拼装入库的公共参数
    public Map<String, String> getCommonBody() {

        Map<String, String> map = new HashMap<>();

        // Unlike the tag set, no null checks are applied here, so null values from the getters are
        // stored as they are.
        map.putAll(getStaticBodyParams());
        map.put("android_id", ParametersHelper.getInstance().getAndroidId());
        map.put("app_id", ParametersHelper.getInstance().getAppId());
        map.put("sdk_version", ParametersHelper.getInstance().getSdkVersion());
        map.put("adid", ParametersHelper.getInstance().getAdid());
        map.put("open_id", ReportUserParams.getOpenId());
        map.put("role_id", ReportUserParams.getRoleId());
        map.put("server_id", ReportUserParams.getServerId());
        // Uses the context saved by the last logBaseParam call, which is null before any such
        // call.
        map.put("net_type", Info.getNetworkType(mContext));
        map.put("gm_openid", ReportUserParams.getGmOpenId());
        map.put("seq_id",LoggerAppUtils.getSLSLogSeqId());

        map.put("env_id", ParametersHelper.getInstance().getEnvId());
        //业务SDK额外传的slsCommonParam
        Map<String, String> slsCommonParams = ParametersHelper.getInstance().getSlsCommonParams();
        if (slsCommonParams != null) {
            for (String key : slsCommonParams.keySet()) {
                // Caller-supplied body params override built-in keys, and their values are copied
                // as they are, null included.
                map.put(key, slsCommonParams.get(key));
            }
        }
        return map;
    }

    /**
     * Cached like the static tag params, so these four values are read once and never refreshed.
     */
    private Map<String, String> getStaticBodyParams() {

        if (staticBodyParams != null) {
            return staticBodyParams;
        }
        Map<String, String> staticMap = new HashMap<>();

        staticMap.put("soc_model", ParametersHelper.getInstance().getSocModel());
        staticMap.put("gpu_model", ParametersHelper.getInstance().getGpuModel());
        staticMap.put("cpu_mode", DeviceUtils.getCPUModel());
        staticMap.put("drm_id",ParametersHelper.getInstance().getDrmId());

        this.staticBodyParams = staticMap;
        return staticMap;
    }
}
