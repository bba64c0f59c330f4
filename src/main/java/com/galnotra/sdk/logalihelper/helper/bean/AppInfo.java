/*
 * An immutable bundle of app details given at init. ParametersHelper reads the game, app, env,
 * channel, SDK version, package and install ids from it for the common log parameters, turning
 * null into "". Fields are stored exactly as passed, with no null checks and no copy of the
 * domains list.
 */
package com.galnotra.sdk.logalihelper.helper.bean;

import java.util.List;

/**
 * 日志附带的应用信息
 */
public class AppInfo {
    public final String gameId;
    public final String appId;
    public final String envId;
    public final String channelId;
    public final String rawCpId;
    public final String sdkVersion;
    public final String packageName;
    public final String installId;
    public final String language;
    public final boolean parkWayEnvState;
    public final List<String> domains;

    public AppInfo(String gameId, String appId, String envId, String channelId, String rawCpId, String sdkVersion,
                   String packageName, String installId, String language, boolean parkWayEnvState, List<String> domains) {
        this.gameId = gameId;
        this.appId = appId;
        this.envId = envId;
        this.channelId = channelId;
        this.rawCpId = rawCpId;
        this.sdkVersion = sdkVersion;
        this.packageName = packageName;
        this.installId = installId;
        this.language = language;
        this.parkWayEnvState = parkWayEnvState;
        this.domains = domains;
    }
}
