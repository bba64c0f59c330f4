/*
 * Describes one achievement as mapped by Gson: the store-specific ids, the type and the total step
 * count. It can also be passed through Java serialization under a fixed version id. unifiedId
 * carries no JSON name and is filled only through its setter.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AchievementItem implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("google_play_achievement_id")
    private String googleId;
    /**
     * Being transient, this is skipped by Java serialization and by Gson's default settings, so it
     * is lost after a round trip.
     */
    private transient String unifiedId;
    /**
     * A boxed Integer, so a key absent from the JSON leaves null rather than 0.
     */
    @SerializedName("total_steps")
    private Integer totalSteps;
    @SerializedName("achievement_type")
    private String type;
    @SerializedName("taptap_achievement_id")
    private String taptapId;

    public String getUnifiedId() {
        return unifiedId;
    }

    public void setUnifiedId(String unifiedId) {
        this.unifiedId = unifiedId;
    }

    public String getGoogleId() {
        return googleId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public Integer getTotalSteps() {
        return totalSteps;
    }

    public void setTotalSteps(Integer totalSteps) {
        this.totalSteps = totalSteps;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTaptapId() {
        return taptapId;
    }

    public void setTaptapId(String taptapId) {
        this.taptapId = taptapId;
    }

}
