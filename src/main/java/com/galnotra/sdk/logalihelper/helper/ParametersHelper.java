/*
 * A process-wide holder of the common SLS parameters. Init code fills it through the chainable
 * init methods with privacy ids, app info, and the SoC and GPU models. Getters then read those
 * stored values, or ask other services at call time for the channel info, the Adjust and AppsFlyer
 * ids and the ad SDK version. Most getters turn null into "", so their result can go straight into
 * a log.
 */
package com.galnotra.sdk.logalihelper.helper;

import com.galnotra.sdk.base.adapi.AdParkBridgeService;
import com.galnotra.sdk.base.channel.ChannelServiceFactory;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.common.util.ReportUtil;
import com.galnotra.sdk.logalihelper.helper.bean.AppInfo;
import com.galnotra.sdk.logalihelper.helper.bean.PrivacyInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * SLS 日志的公共参数：初始化时给出的应用、设备信息，以及运行中才得到的广告 id 等
 */
public class ParametersHelper {
    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile ParametersHelper sInstance;

    /**
     * Starts as all-empty ids, so getters can read privacyInfo before initPrivacyInfo runs without
     * checking for null.
     */
    private PrivacyInfo privacyInfo = new PrivacyInfo("", "", "", "", "", "", "");
    /**
     * Stays null until initAppInfo is called, and each app getter returns "" while it is null.
     */
    private AppInfo appInfo;
    private String socModel = "";
    private String gpuModel = "";

    public static ParametersHelper getInstance() {
        if (sInstance == null) {
            synchronized (ParametersHelper.class) {
                if (sInstance == null) {
                    sInstance = new ParametersHelper();
                }
            }
        }
        return sInstance;
    }

    public ParametersHelper initPrivacyInfo(PrivacyInfo info) {
        // A null argument keeps the previous ids instead of clearing them, so privacyInfo never
        // becomes null.
        if (info != null) {
            privacyInfo = info;
        }
        return this;
    }

    public ParametersHelper initAppInfo(AppInfo info) {
        // Unlike initPrivacyInfo, this stores null as given, and a null value makes every app
        // getter fall back to "".
        appInfo = info;
        return this;
    }

    public ParametersHelper initDeviceInfo(String soc, String gpu) {
        // Nulls become "", so getSocModel and getGpuModel never return null.
        socModel = soc == null ? "" : soc;
        gpuModel = gpu == null ? "" : gpu;
        return this;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public String getEnvId() {
        return appInfo == null ? "" : orEmpty(appInfo.envId);
    }

    public String getPackageName() {
        return appInfo == null ? "" : orEmpty(appInfo.packageName);
    }

    public String getGameId() {
        return appInfo == null ? "" : orEmpty(appInfo.gameId);
    }

    public String getAppId() {
        return appInfo == null ? "" : orEmpty(appInfo.appId);
    }

    public String getSdkVersion() {
        return appInfo == null ? "" : orEmpty(appInfo.sdkVersion);
    }

    public String getInstallId() {
        return appInfo == null ? "" : orEmpty(appInfo.installId);
    }

    /**
     * Returns AppInfo's channelId field; it is an id, not a display name.
     */
    public String getChannelName() {
        return appInfo == null ? "" : orEmpty(appInfo.channelId);
    }

    /**
     * Not cached: the channel service is asked again on each call.
     */
    public String getChannelInfo() {
        return ChannelServiceFactory.getInstance().getChannelInfoDetail();
    }

    public String getAndroidId() {
        return orEmpty(privacyInfo.androidId);
    }

    public String getImei() {
        return orEmpty(privacyInfo.deviceId);
    }

    public String getMac() {
        return orEmpty(privacyInfo.mac);
    }

    public String getGoogleAdId() {
        return orEmpty(privacyInfo.googleAdId);
    }

    public String getDrmId() {
        return orEmpty(privacyInfo.drmId);
    }

    public String getDeviceAbi() {
        return orEmpty(privacyInfo.deviceAbi);
    }

    public String getImsi() {
        return privacyInfo.imsi;
    }

    public String getSocModel() {
        return socModel;
    }

    public String getGpuModel() {
        return gpuModel;
    }

    /**
     * Adjust 设备 id（没有 Adjust 时为 AppsFlyer id）
     */
    public String getAdid() {
        // Read from ReportUtil on each call, so the result reflects whatever id ReportUtil holds
        // at that moment.
        return orEmpty(ReportUtil.INSTANCE.getAd_id());
    }

    public String getAfid() {
        return orEmpty(ReportUtil.INSTANCE.getAf_id());
    }

    /**
     * 广告 SDK 版本，未接入时为 ""
     */
    public String getAdSdkVersion() {
        // The service is looked up on each call, and without a registered ad bridge service the
        // version is "".
        AdParkBridgeService service = ServiceManager.getInstance().get(AdParkBridgeService.class);
        return service == null ? "" : orEmpty(service.getAdVersion());
    }

    /**
     * 额外的 tag 参数，当前没有
     */
    public Map<String, String> getSlsTagParams() {
        // Each call returns a new empty map, so a caller may fill it without affecting other
        // callers.
        return new HashMap<>();
    }

    /**
     * 额外的公共参数，当前没有
     */
    public Map<String, String> getSlsCommonParams() {
        return new HashMap<>();
    }
}
