/*
 * Builds SLS Log records for the SDK's own events and passes them to the upload methods of
 * AliLogerLocalParmsCenter. Most entry points check their input on the caller's thread, read the
 * UTC event time there, and queue the body assembly through SLSReportStrategy.INSTANCE.send. A
 * body starts either from the shared common body in ReportSpliceParamUtil or from an empty Log
 * filled with chosen fields. An isError flag picks between the interior error upload and the
 * interior normal upload, and two methods use upLoadSDKLogInfo instead. The install report is
 * gated by LoggerAppUtils.isReportNeeded, and the app-launch report by a flag in
 * SharedPreferences.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.sls.android.producer.Log;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ReportUtil;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.logalihelper.helper.SLSReportStrategy;
import com.galnotra.sdk.logalihelper.helper.bean.AppLaunchInfo;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;
import com.galnotra.sdk.logalihelper.utils.Info;
import com.galnotra.sdk.logalihelper.utils.LoggerAppUtils;
import com.galnotra.sdk.logalihelper.utils.ReportSpliceParamUtil;
import com.galnotra.sdk.logalihelper.utils.ReportUserParams;
import com.galnotra.sdk.logalihelper.utils.SystemProps;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * SDK内部各种上报使用
 */
public class AliLogTrackInteriorManager {

    private static final String TAG = "InteriorManager";

    /**
     * Shared key for the status field. resolveReportStatus reads it from the caller's request
     * params, and uploadLogWithoutCommonParams writes the resolved value back under this same key.
     */
    static final String KEY_STATUS = "status";

    /**
     * Marked volatile and set once inside the synchronized double check in getInstance.
     */
    private static volatile AliLogTrackInteriorManager sInstance;

    public static AliLogTrackInteriorManager getInstance() {
        if (sInstance == null) {
            synchronized (AliLogTrackInteriorManager.class) {
                if (sInstance == null) {
                    sInstance = new AliLogTrackInteriorManager();
                }
            }
        }
        return sInstance;
    }

    private AliLogTrackInteriorManager() {
    }

    public void uploadErrorNewLog(String message, String level, String tag, HashMap<String, String> params) {
        // Every log sent through this entry goes to the interior error upload, whatever the value
        // of level.
        uploadNewInteriorLog(message, level, tag, params);
    }

    /*
     * Sls 添加日志接口，参数自由添加
     */
    private void uploadNewInteriorLog(String message, String level, String tag, HashMap<String, String> params) {
        // A null or empty message is dropped with a debug log, and nothing is queued.
        if (TextUtils.isEmpty(message)) {
            LLog.d(TAG, "uploadNewInteriorLog: message is null");
            return;
        }
        // The common body is fetched inside the queued task, so the common parameters are read
        // when the task runs, not when the method is called.
        SLSReportStrategy.INSTANCE.send(() -> {
            try {
                // 获取基础公共参数
                Log logBody = ReportSpliceParamUtil.getInstance().getCommonLogBody();
                logBody.putContent("llh_log_message", message);
                logBody.putContent("llh_log_level", level);
                logBody.putContent("llh_log_tag", tag);
                // Each caller key is prefixed with llh_log_param_, so it cannot replace the three
                // llh_log_ fields above. For example, params {"code":"42"} becomes the field
                // llh_log_param_code with value 42. A null map adds no extra fields.
                if (null != params) {
                    for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
                        if (stringStringEntry == null) {
                            LLog.d("=== stringStringEntry is null ===");
                            continue;
                        }
                        logBody.putContent("llh_log_param_" + stringStringEntry.getKey(), stringStringEntry.getValue());
                    }
                }
                // This call is inside the try, so a failure here or while building the body is
                // logged and the record is lost.
                AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorErrorLogInfo(logBody);
            } catch (Exception e) {
                LLog.e(TAG, "uploadNewInteriorLog error", e);
            }
        });
    }

    /*
     * 上报接口（自行拼接 custom_content 内容）
     */
    public void uploadLogWithCustomContent(String eventName, String eventTag, String customContent, int level, boolean isError) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // The time is taken before queuing, so event_time is the moment of the call and does not
        // include any queue delay.
        String currentTime = LoggerAppUtils.getUTCTimeStr();
        SLSReportStrategy.INSTANCE.send(() -> {
            try {
                // 获取基础公共参数
                Log logBody = ReportSpliceParamUtil.getInstance().getCommonLogBody();
                // The event name goes through replaceChar while custom_content goes through
                // replaceCharSpaces. These are two different sanitizers; keep each where it is.
                logBody.putContent("event_name", LoggerAppUtils.replaceChar(eventName));
                logBody.putContent("event_module_tag", eventTag);
                logBody.putContent("event_time", currentTime);
                // The int level is stored as its decimal string, for example 3 becomes "3".
                logBody.putContent("log_level", level + "");
                logBody.putContent("custom_content", LoggerAppUtils.replaceCharSpaces(customContent));
                if (isError) {
                    AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorErrorLogInfo(logBody);
                } else {
                    AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorLogInfo(logBody);
                }
            } catch (Exception e) {
                LLog.e(TAG, "uploadLogWithCustomContent error", e);
            }
        });
    }

    /*
     * 上报接口，HashMap 参数转为 JSON 作为 custom_content
     */
    public void uploadLogWithParameters(String eventName, String eventTag, HashMap<String, String> paramMap, int level, boolean isError) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // A null map becomes an empty custom_content. Otherwise hashMapToJson turns the map into
        // JSON text. The result takes the same queued path as uploadLogWithCustomContent, which
        // checks for an empty event name again.
        String customContent = paramMap != null ? LoggerAppUtils.hashMapToJson(paramMap) : "";
        uploadLogWithCustomContent(eventName, eventTag, customContent, level, isError);
    }

    /**
     * 解析外部传参，拼接到根目录
     *
     * @param eventName 事件名称
     * @param tag       eventTag
     * @param paramMap  参数
     */
    public void uploadLogWithRootParams(String eventName, String tag, HashMap<String, String> paramMap, boolean isError) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // Captured on the caller's thread before queuing, as in the other event methods.
        String currentTime = LoggerAppUtils.getUTCTimeStr();
        SLSReportStrategy.INSTANCE.send(() -> {
            try {
                // 获取基础公共参数
                Log logBody = ReportSpliceParamUtil.getInstance().getCommonLogBody();
                logBody.putContent("event_name", LoggerAppUtils.replaceChar(eventName));
                logBody.putContent("event_module_tag", tag);
                logBody.putContent("event_time", currentTime);
                // custom_content is set to empty because the caller's values are placed at the
                // root instead.
                logBody.putContent("custom_content", "");
                if (null != paramMap) {
                    // These entries are passed through getContent().putAll with no replaceChar and
                    // no key prefix, unlike the sanitized fields above.
                    logBody.getContent().putAll(paramMap);
                }
                if (isError) {
                    AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorErrorLogInfo(logBody);
                } else {
                    AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorLogInfo(logBody);
                }
            } catch (Exception e) {
                LLog.e(TAG, "uploadLogWithRootParams error", e);
            }
        });
    }

    /**
     * SDK 内部模块使用上报接口
     */
    public void uploadLogSDKInternal(String log_type, HashMap<String, String> paramMap) {
        // There is no empty check here, so a null or empty log_type is still queued and sent.
        LLog.d("uploadLogSDKInternal log_type = " + log_type);

        String currentTime = LoggerAppUtils.getUTCTimeStr();
        SLSReportStrategy.INSTANCE.send(() -> {
            try {
                // Starts from an empty Log, so none of the common parameters are included on this
                // path.
                Log logBody = new Log();
                if (null != paramMap && !paramMap.isEmpty()) {
                    for (Map.Entry<String, String> stringStringEntry : paramMap.entrySet()) {
                        if (stringStringEntry != null) {
                            // Both keys and values are passed through replaceChar. Null entries
                            // are skipped.
                            logBody.putContent(LoggerAppUtils.replaceChar(stringStringEntry.getKey()), LoggerAppUtils.replaceChar(stringStringEntry.getValue()));
                        }
                    }
                }

                // log_type and event_time are written after the caller's entries, so these are the
                // last values put for those two keys.
                logBody.putContent("log_type", LoggerAppUtils.replaceChar(log_type));
                logBody.putContent("event_time", currentTime);
                AliLogerLocalParmsCenter.getInstance().upLoadSDKLogInfo(logBody);
            } catch (Exception e) {
                // On any failure the record is dropped and only a debug message is logged.
                LLog.d("uploadLogSDKInternal exception." + e.getMessage());
            }
        });
    }

    /**
     * 上报，不携带公参
     *
     * @param context          上下文
     * @param eventName        上报EventName
     * @param media            media
     * @param requestParams    拼接到根目录的参数
     * @param dynamicParams    转为 JSON 放入 params 的参数
     */
    public void uploadLogWithoutCommonParams(Context context, String eventName, String media, HashMap<String, String> requestParams
            , HashMap<String, String> dynamicParams) {

        // Both values are required because the task uses the context for the Google ad id, the app
        // version and a config lookup.
        if (TextUtils.isEmpty(eventName) || context == null) {
            LLog.d("uploadLogWithoutCommonParams context or eventName is null. eventName = " + eventName);
            return;
        }

        String currentTime = LoggerAppUtils.getUTCTimeStr();

        SLSReportStrategy.INSTANCE.send(() -> {
            try {
                Log logBody = new Log();
                // A fixed log_type value marks every record sent through this method.
                logBody.putContent("log_type", "client_third_sdk_report");
                logBody.putContent("event_name", LoggerAppUtils.replaceChar(eventName));
                logBody.putContent("event_time", currentTime);

                logBody.putContent("log_session_id", DeviceUtils.getAliLogSessionId());
                logBody.putContent("env_id", ParametersHelper.getInstance().getEnvId());
                logBody.putContent("package_name", ParametersHelper.getInstance().getPackageName());
                logBody.putContent("gm_openid", ReportUserParams.getGmOpenId());
                logBody.putContent("role_id", ReportUserParams.getRoleId());
                // These four identifier fields are always sent as empty strings on this path.
                logBody.putContent("idfa", "");
                logBody.putContent("idfv", "");
                logBody.putContent("caid_1", "");
                logBody.putContent("caid_2", "");
                logBody.putContent("google_aid", Info.getGoogleAdId(context));
                logBody.putContent("android_id", ParametersHelper.getInstance().getAndroidId());
                // The OAID is read using the SDKConfig context, not the context passed into this
                // method.
                logBody.putContent("oaid", ReportUtil.INSTANCE.getOaIdFromSp(SDKConfig.INSTANCE.getContext()));
                logBody.putContent("adjust_id", ParametersHelper.getInstance().getAdid());
                logBody.putContent("af_id", ParametersHelper.getInstance().getAfid());
                logBody.putContent("media", media);

                // insert device info
                logBody.putContent("app_version", Info.getVersionName(context));
                logBody.putContent("sdk_version", LoggerAppUtils.getConfigValue(context, "lilith_sdk_version_name", ""));
                // When the version is null or empty the field is left out completely rather than
                // sent empty.
                final String adSdkVersion = normalizeAdSdkVersionForReport(ParametersHelper.getInstance().getAdSdkVersion());
                if (adSdkVersion != null) {
                    logBody.putContent("ad_sdk_version", adSdkVersion);
                }

                if (requestParams != null) {
                    for (String key : requestParams.keySet()) {
                        // Request params are copied to the root unchanged, with no sanitizing,
                        // after the fixed fields above.
                        logBody.putContent(key, requestParams.get(key));
                    }
                }

                // Written after the request params. For example, {"status":"0"} keeps "0", while a
                // missing, null or empty status, or a null map, gives "1".
                logBody.putContent(KEY_STATUS, resolveReportStatus(requestParams));
                if (dynamicParams != null) {
                    // A null map sends params as an empty string, and an empty map sends "{}". Per
                    // org.json, a null value removes its key from the JSON. A JSONException from
                    // put is caught below.
                    JSONObject jsonobject = new JSONObject();
                    for (String key : dynamicParams.keySet()) {
                        jsonobject.put(key, dynamicParams.get(key));
                    }
                    logBody.putContent("params", jsonobject.toString());
                } else {
                    logBody.putContent("params", "");
                }
                AliLogerLocalParmsCenter.getInstance().upLoadSDKLogInfo(logBody);
            } catch (Exception e) {
                LLog.d("uploadLogWithoutCommonParams exception." + e.getMessage());
            }
        });
    }

    /**
     * Null and empty both become null so the caller can leave the field out. For example, "" gives
     * null, and "6.1" is returned unchanged.
     */
    static String normalizeAdSdkVersionForReport(String version) {
        if (version == null || version.isEmpty()) {
            return null;
        }
        return version;
    }

    /**
     * Returns the caller's non-empty status value, or "1" when there is none. This lets the caller
     * override the default.
     */
    static String resolveReportStatus(Map<String, String> params) {
        if (params != null) {
            final String status = params.get(KEY_STATUS);
            if (status != null && !status.isEmpty()) {
                return status;
            }
        }
        return "1";
    }

    /**
     * 安装日志上报，是否需要上报由SDK决定
     */
    public void reportInstall(final Context context) {
        try {
            // Whether to report at all is decided by LoggerAppUtils.isReportNeeded. This method
            // adds no once-only flag of its own.
            if (LoggerAppUtils.isReportNeeded(context)) {
                // The time is taken before the one-second delay, so event_time is the moment of
                // the call.
                final String currentTime = LoggerAppUtils.getUTCTimeStr();
                // 延迟 1 秒上报
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    LLog.d("ali_sls_report", "report lilith_install");
                    // get common logBody info
                    Log logBody = ReportSpliceParamUtil.getInstance().getCommonLogBody();
                    logBody.putContent("event_name", "lilith_install");
                    logBody.putContent("event_time", currentTime);
                    logBody.putContent("af_id", ParametersHelper.getInstance().getAfid());
                    logBody.putContent("custom_content", "");

                    String channelInfo = ParametersHelper.getInstance().getChannelInfo();
                    LLog.d("ali_sls_report", "report lilith_install, channelInfo = " + channelInfo);
                    // third_sdk_brand_info is added only when the channel info is not empty.
                    if (!TextUtils.isEmpty(channelInfo)) {
                        logBody.putContent("third_sdk_brand_info", channelInfo);
                    }
                    AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorLogInfo(logBody);
                    // write install record
                    LoggerAppUtils.writeInstallRecord(context);
                }, 1000);
            } else {
                LLog.d("ali_sls_report", "doesn't need report lilith_install");
            }
        } catch (Exception e) {
            LLog.e(TAG, "reportInstall error", e);
        }
    }

    public void reportAppLaunch(Context context, AppLaunchInfo info) {
        if (context == null) {
            LLog.d("app_launch context == null");
            return;
        }

        // The preferences file name is built from the package name. For example, the package
        // com.example.game uses com.example.game.lilith.loggerali.app_launch.
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + ".lilith.loggerali.app_launch"
                , Context.MODE_PRIVATE);
        // The flag is read here on the caller's thread but only set at the end of the queued task.
        // Two calls made before the task runs can therefore both queue a report.
        if (sp.getBoolean("app_launch_reported", false)) {
            LLog.d(TAG, "app_launch has reported");
            return;
        }

        LLog.d("report app_launch");

        final String currentTime = LoggerAppUtils.getUTCTimeStr();
        SLSReportStrategy.INSTANCE.send(() -> {
            // get common logBody info
            Log logBody = ReportSpliceParamUtil.getInstance().getCommonLogBody();
            logBody.putContent("event_name", "app_launch");
            logBody.putContent("event_time", currentTime);

            // The object is built inside a try that is separate from the send. If an exception is
            // thrown partway through, the fields already added are still sent.
            JSONObject jsonObject = new JSONObject();
            try {
                String cpuModel = DeviceUtils.getCPUModel();
                String productBoard = DeviceUtils.GetProductBoard();
                String boardPlatform = DeviceUtils.GetBoardPlatform();
                String hardware = DeviceUtils.GetHardware();
                String bootHardware = DeviceUtils.GetBootHardware();
                String socModel = ParametersHelper.getInstance().getSocModel();
                String gpuModel = ParametersHelper.getInstance().getGpuModel();

                if (!TextUtils.isEmpty(cpuModel)) {
                    jsonObject.put("cpu_model", cpuModel);
                }
                if (!TextUtils.isEmpty(productBoard)) {
                    jsonObject.put("android_product_board", productBoard);
                }
                if (!TextUtils.isEmpty(boardPlatform)) {
                    jsonObject.put("android_board_platform", boardPlatform);
                }
                if (!TextUtils.isEmpty(hardware)) {
                    jsonObject.put("android_hardware", hardware);
                }
                if (!TextUtils.isEmpty(bootHardware)) {
                    jsonObject.put("android_boot_hardware", bootHardware);
                }
                if (!TextUtils.isEmpty(socModel)) {
                    jsonObject.put("soc_model", socModel);
                }
                if (!TextUtils.isEmpty(gpuModel)) {
                    jsonObject.put("gpu_model", gpuModel);
                }
                // Screen size comes from the display metrics of the given context's resources and
                // is sent as decimal strings.
                jsonObject.put("monitor_resolution_width", String.valueOf(context.getResources().getDisplayMetrics().widthPixels));
                jsonObject.put("monitor_resolution_height", String.valueOf(context.getResources().getDisplayMetrics().heightPixels));
                jsonObject.put("processor_frequency", Info.getMaxCpuFreq());
                jsonObject.put("processor_count", Info.getCPUCoreNumber());
                jsonObject.put("device_abi", ParametersHelper.getInstance().getDeviceAbi());
                jsonObject.put("monitor_refresh_rate", String.valueOf(DeviceUtils.getRefreshRate(context)));
                jsonObject.put("system_memory_size", String.valueOf(DeviceUtils.getSystemMemory(context)));
                // is_emulator is sent only when info is not null. The boolean is sent as the text
                // True or False, like the shader fields below.
                if (null != info) {
                    jsonObject.put("is_emulator", info.isEmulator() ? "True" : "False");
                }
                jsonObject.put("support_instancing_shader", DeviceUtils.isSupportInstancingShader(context) ? "True" : "False");
                jsonObject.put("support_compute_shader", DeviceUtils.isSupportComputeShader(context) ? "True" : "False");
                jsonObject.put("graphics_memory_size", String.valueOf(DeviceUtils.getSystemMemory(context)));
                jsonObject.put("graphics_shader_level", "");
                jsonObject.put("graphics_api", "");

                /*
                 * additional info from SystemProps
                 */
                if (!TextUtils.isEmpty(SystemProps.INSTANCE.getSocModel())) {
                    jsonObject.put("android_soc_model", SystemProps.INSTANCE.getSocModel());
                }
                if (!TextUtils.isEmpty(SystemProps.INSTANCE.getChipName())) {
                    jsonObject.put("android_hardware_chipname", SystemProps.INSTANCE.getChipName());
                }
                if (!TextUtils.isEmpty(SystemProps.INSTANCE.getCyHardware())) {
                    jsonObject.put("android_cy_hardware", SystemProps.INSTANCE.getCyHardware());
                }
                if (!TextUtils.isEmpty(SystemProps.INSTANCE.getBootHardwarePlatform())) {
                    jsonObject.put("android_boot_hardware_platform", SystemProps.INSTANCE.getBootHardwarePlatform());
                }
                if (!TextUtils.isEmpty(SystemProps.INSTANCE.getVendorModel())) {
                    jsonObject.put("android_product_vendor_model", SystemProps.INSTANCE.getVendorModel());
                }
                if (!TextUtils.isEmpty(SystemProps.INSTANCE.getMediaTekPlatform())) {
                    jsonObject.put("android_mediatek_platform", SystemProps.INSTANCE.getMediaTekPlatform());
                }
                if (!TextUtils.isEmpty(SystemProps.INSTANCE.getVendorMediaTekPlatform())) {
                    jsonObject.put("android_vendor_mediatek_platform", SystemProps.INSTANCE.getVendorMediaTekPlatform());
                }
                if (!TextUtils.isEmpty(SystemProps.INSTANCE.getProductDevice())) {
                    jsonObject.put("android_product_device", SystemProps.INSTANCE.getProductDevice());
                }
                if (!TextUtils.isEmpty(SystemProps.INSTANCE.getProductManu())) {
                    jsonObject.put("android_product_manufacturer", SystemProps.INSTANCE.getProductManu());
                }
                if (!TextUtils.isEmpty(SystemProps.INSTANCE.getProductAbi())) {
                    jsonObject.put("android_cpu_abi", SystemProps.INSTANCE.getProductAbi());
                }
                if (!TextUtils.isEmpty(SystemProps.INSTANCE.getOpenGLVersion())) {
                    jsonObject.put("android_opengles_version", SystemProps.INSTANCE.getOpenGLVersion());
                }

                LLog.d(TAG, "custom content = " + jsonObject);
            } catch (Exception e) {
                LLog.e(TAG, "reportAppLaunch error", e);
            }
            // replaceCharSpaces is applied to the whole JSON text, not to each value.
            logBody.putContent("custom_content", LoggerAppUtils.replaceCharSpaces(jsonObject.toString()));
            AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorLogInfo(logBody);
            // The flag is written with apply only after the upload call returns. This lambda has
            // no outer try, so an exception earlier leaves the flag unset, and a later call will
            // report again.
            sp.edit().putBoolean("app_launch_reported", true).apply();
        });
    }

}
