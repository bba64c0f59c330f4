/*
 * Gson-mapped holder for the app_id string of the chuanglan section in ParkWayInfo; it is null
 * when the key is absent.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Chuanglan one-key login.
 */
public class ChuanglanBean implements Serializable {
    @SerializedName("app_id")
    private String appId;

    public String getAppId() {
        return appId;
    }
}
