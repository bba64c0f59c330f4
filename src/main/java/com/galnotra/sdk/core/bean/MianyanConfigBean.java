package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One-key login (mianyan) providers, in the order to try them.
 */
public class MianyanConfigBean implements Serializable {
    @SerializedName("provider_list")
    private List<String> providerList;

    public List<String> getProviderList() {
        return providerList;
    }
}
