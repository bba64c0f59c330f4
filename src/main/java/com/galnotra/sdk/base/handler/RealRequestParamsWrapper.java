/*
 * Builds the shared parameter map sent with network requests by merging a caller's parameters with
 * app configuration, device identifiers, locale, the current user's credentials and mobile country
 * codes. All assembly happens in wrapJsonRequestParams: getCommonParams calls it with no input,
 * and wrapRequestParams turns its values into strings. Some device values are cached on the
 * instance after their first non-empty read. The version fields come from a background task
 * started by the constructor, and the MCC list is cached for a fixed gap. An exception during
 * assembly is printed, and whatever was added before it is still returned.
 */
package com.galnotra.sdk.base.handler;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.adapi.AdParkBridgeService;
import com.galnotra.sdk.base.channel.ChannelServiceFactory;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.network.RequestParamsWrapper;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.common.constant.LocalConstants;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.common.util.ReportUtil;
import com.galnotra.sdk.common.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class RealRequestParamsWrapper implements RequestParamsWrapper {
    /**
     * androidId, deviceAbi and deviceModel start empty and are filled on the first call that finds
     * them empty, so an empty lookup result is retried on the next call.
     */
    private String androidId = "";
    private String deviceAbi = "";
    private String deviceModel = "";
    /**
     * Evaluated once when the class loads and shared by every instance.
     */
    private static final String mOsType = DeviceUtils.isHarmonyOS() ? "harmony" : "android";
    /**
     * Set by the constructor's executor task and null until that task has run; while null, the
     * matching key is left out of the result.
     */
    private String mVersionName;
    private String mSdkVersion;
    private String mOsVersion;
    /**
     * A starting value of zero makes the first call always query, because the current time minus
     * zero exceeds the gap.
     */
    private long lastMccQueryTime = 0;
    /**
     * Three minutes, which is 180000 ms.
     */
    private long mccQueryGap = DateUtils.MINUTE_IN_MILLIS * 3;
    private List<String> mccList;

    public RealRequestParamsWrapper(Context context) {
        // The version lookups run on the shared executor so that construction returns at once.
        ThreadManager.getExecutor().execute(() -> {
            mVersionName = AppUtils.getVersionName(context);
            mSdkVersion = AppUtils.getSDKVersionName(context);
            mOsVersion = DeviceUtils.getOSVersion();
        });
    }

    @Override
    public Map<String, Object> getCommonParams() {
        // Passing null makes the wrap start from an empty map, so the result holds only the common
        // fields.
        return wrapJsonRequestParams(null);
    }

    @Override
    public Map<String, String> wrapRequestParams(Map<String, String> params) {
        Map<String, Object> rawWrappedParams = wrapJsonRequestParams(params);
        Map<String, String> wrappedParams = new HashMap<>();
        for (Map.Entry<String, Object> entry : rawWrappedParams.entrySet()) {
            // Values are converted with toString, so a Long app_id of 123 becomes "123"; null
            // values stay null.
            wrappedParams.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
        }
        return wrappedParams;
    }

    /**
     * The caller's entries go in first and most common fields then overwrite any caller value
     * under the same key. Only lang, app_uid, app_token and is_simulator keep the caller's value,
     * each under its own condition.
     */
    private Map<String, Object> wrapJsonRequestParams(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        // Copying leaves the caller's map unchanged.
        final Map<String, Object> resultParams = new HashMap(params);
        try {
            String appId = SDKConfig.INSTANCE.getConfigParams().getAppId();
            // 实际包游戏 id
            String gameId = SDKConfig.INSTANCE.getConfigParams().getGameId();
            String channel = SDKConfig.INSTANCE.getConfigParams().getChannelId();
            String packName = SDKConfig.INSTANCE.getConfigParams().getPackName();
            if (TextUtils.isEmpty(androidId)) {
                androidId = DeviceUtils.getAndroidId(SDKConfig.INSTANCE.getContext());
            }
            // Unlike the cached device fields, the ad id is read again on every call.
            String googleAdId = DeviceUtils.getGoogleAdId(SDKConfig.INSTANCE.getContext());
            if (TextUtils.isEmpty(deviceAbi)) {
                deviceAbi = DeviceUtils.retrieveDeviceAbi();
            }
            if (TextUtils.isEmpty(deviceModel)) {
                deviceModel = DeviceUtils.getDeviceModel();
            }
            String envId = SDKConfig.INSTANCE.getEnvId();
            resultParams.put("os_type", mOsType);
            if (!TextUtils.isEmpty(channel)) {
                resultParams.put("channel_id", channel);
            }
            if (!TextUtils.isEmpty(envId)) {
                resultParams.put("env_id", envId);
            }
            if (!TextUtils.isEmpty(androidId)) {
                resultParams.put("android_id", androidId);
            }
            if (!TextUtils.isEmpty(googleAdId)) {
                resultParams.put("google_aid", googleAdId);
            }
            if (!TextUtils.isEmpty(mVersionName)) {
                resultParams.put("app_version", mVersionName);
            }
            if (!TextUtils.isEmpty(mSdkVersion)) {
                resultParams.put("sdk_version", mSdkVersion);
            }
            //广告版本
            AdParkBridgeService service = ServiceManager.getInstance().get(AdParkBridgeService.class);
            if (service != null) {
                String adVersion = service.getAdVersion();
                if (!TextUtils.isEmpty(adVersion)) {
                    resultParams.put("ad_sdk_version", adVersion);
                }
            }
            if (!TextUtils.isEmpty(mOsVersion)) {
                resultParams.put("os_version", mOsVersion);
            }
            if (!TextUtils.isEmpty(deviceModel)) {
                resultParams.put("device_model", deviceModel);
            }
            resultParams.put("device_brand", DeviceUtils.replaceChar(Build.BRAND));
            if (!TextUtils.isEmpty(deviceAbi)) {
                resultParams.put("device_abi", deviceAbi);
            }
            if (!TextUtils.isEmpty(appId)) {
                // Sent as a long rather than text, with 0 passed as the default to safeParseLong.
                resultParams.put("app_id", ParamsUtils.safeParseLong(appId, 0));
            }
            if (!TextUtils.isEmpty(gameId)) {
                resultParams.put("game_id", ParamsUtils.safeParseLong(gameId, 0));
            }
            // Uses containsKey, so a caller-supplied lang is kept even when its value is null.
            if (!params.containsKey("lang")) {
                Locale targetLocal = SDKConfig.INSTANCE.getLocale();
                resultParams.put("lang", LocalConstants.parseLocal(targetLocal));
            }

            resultParams.put("lilith_language", DeviceUtils.getLilithLanguageCode(SDKConfig.INSTANCE.getLocale()));

            if (!TextUtils.isEmpty(packName)) {
                resultParams.put("pack_name", packName);
            }

            String sdkSessionId = LilithSDK.getInstance().getLogSessionId();
            String installId = AppUtils.getInstallId();
            String realPackageName = SDKConfig.INSTANCE.getContext() != null ? SDKConfig.INSTANCE.getContext().getPackageName() : "";

            User user = UserManager.getInstance().getCurrentUser();
            if (user != null) {
                // The user's uid and token fill in only when the caller's value is null or empty.
                // An empty string from the caller is therefore replaced.
                if (TextUtils.isEmpty(params.get("app_uid"))) {
                    resultParams.put("app_uid", user.getAppUid());
                }
                if (TextUtils.isEmpty(params.get("app_token"))) {
                    resultParams.put("app_token", user.getAppToken());
                }
            }

            if (!TextUtils.isEmpty(sdkSessionId)) {
                resultParams.put("sdk_session_id", sdkSessionId);
            }

            if (!TextUtils.isEmpty(installId)) {
                resultParams.put("install_id", installId);
            }

            if (!TextUtils.isEmpty(realPackageName)) {
                resultParams.put("real_package_name", realPackageName);
            }

            // Checked against resultParams, which already holds the caller's entries, so a caller
            // value wins. Otherwise it is stored as the string "true" or "false".
            if (!resultParams.containsKey("is_simulator")) {
                resultParams.put("is_simulator", String.valueOf(DeviceUtils.isEmulatorByDeviceCheck()));
            }

            String thirdSdkBrandInfo = ChannelServiceFactory.getInstance().getChannelInfoDetail();
            if (!TextUtils.isEmpty(thirdSdkBrandInfo)) {
                resultParams.put("third_sdk_brand_info", thirdSdkBrandInfo);
            }

            resultParams.put("store_country", SDKConfig.INSTANCE.getStoreRegion());
            resultParams.put("timezone", TimeZone.getDefault().getID());
            resultParams.put("device_country_code", DeviceUtils.deviceLocal().getCountry());
            resultParams.put("system_language", DeviceUtils.deviceLocal().getLanguage());

            // The oaid is added only when the config is not foreign, and it is wrapped as a JSON
            // object string with a single "oaid" field.
            if (!SDKConfig.INSTANCE.isForeign()) {
                String oaid = ReportUtil.INSTANCE.getOaIdFromSp(SDKConfig.INSTANCE.getContext());
                if (!TextUtils.isEmpty(oaid)) {
                    resultParams.put("device_ext", new JSONObject().put("oaid", oaid).toString());
                }
            }


            // MCC 查询结果缓存，间隔内不重复查询
            if ((System.currentTimeMillis() - lastMccQueryTime) > mccQueryGap) {
                mccList = DeviceUtils.getMCC(SDKConfig.INSTANCE.getContext());
                lastMccQueryTime = System.currentTimeMillis();
            }

            // If the last query returned null, mcc_codes is left out until the next refresh after
            // the gap.
            if (mccList != null) {
                // The codes are joined with "," as the separator and empty strings for the last
                // two arguments.
                String mcc = StringUtils.INSTANCE.listJoin2String(mccList, ",", "", "");
                resultParams.put("mcc_codes", mcc);
            }
            //保存子渠道名
            resultParams.put("mobile_channel", LilithSDK.getInstance().getRuntimeChannelName());
        } catch (Exception e) {
            // Later puts are skipped, so keys such as mobile_channel can be absent from the
            // returned map.
            e.printStackTrace();
        }
        return resultParams;
    }

}
