/*
 * An immutable set of device ids given at init. ParametersHelper keeps one instance and serves
 * each field through its getters, most of which turn null into "". Values are stored exactly as
 * passed.
 */
package com.galnotra.sdk.logalihelper.helper.bean;

/**
 * 日志附带的设备标识
 */
public class PrivacyInfo {
    public final String androidId;
    public final String deviceId;
    public final String mac;
    public final String googleAdId;
    public final String drmId;
    public final String deviceAbi;
    public final String imsi;

    public PrivacyInfo(String androidId, String deviceId, String mac, String googleAdId, String drmId,
                       String deviceAbi, String imsi) {
        this.androidId = androidId;
        this.deviceId = deviceId;
        this.mac = mac;
        this.googleAdId = googleAdId;
        this.drmId = drmId;
        this.deviceAbi = deviceAbi;
        this.imsi = imsi;
    }
}
