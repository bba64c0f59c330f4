/*
 * Gson-mapped holder for the secret string of the aliyun section in ParkWayInfo; it is null when
 * the key is absent.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Aliyun one-key login.
 */
public class AliYunBean implements Serializable {
    @SerializedName("secret")
    private String secret;

    public String getSecret() {
        return secret;
    }
}
