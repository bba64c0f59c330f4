/*
 * Holds the sdk key and ad unit ids read from JSON by Gson. Both fields start non-null, so a
 * payload missing either key still gives an empty string or an empty list.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ApplovinBean {

    @SerializedName("sdk_key")
    private String sdkKey = "";

    /**
     * An explicit JSON null, or a null passed to the setter, replaces this empty default with
     * null.
     */
    @SerializedName("ad_unit_id")
    private List<String> adUnitIDList = new ArrayList<>();

    public String getSdkKey() {
        return sdkKey;
    }

    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public List<String> getAdUnitIDList() {
        return adUnitIDList;
    }

    public void setAdUnitIDList(List<String> adUnitIDList) {
        this.adUnitIDList = adUnitIDList;
    }
}
