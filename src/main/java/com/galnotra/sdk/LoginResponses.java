/*
 * Gson mapping for a login response: app_uid, app_token, and an optional forbid_info object that
 * carries end_time.
 */
package com.galnotra.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * 旧版登录返回的 Gson 模型
 */
public class LoginResponses {

    public static class LoginResponse {
        /**
         * A boxed Long, so a missing app_uid stays null instead of 0.
         */
        @SerializedName("app_uid")
        private Long appUid;

        @SerializedName("app_token")
        private String appToken;

        @SerializedName("forbid_info")
        private ForbidInfo forbidInfo;

        public Long getAppUid() {
            return appUid;
        }

        public String getAppToken() {
            return appToken;
        }

        /**
         * 没有封禁信息时返回空的 ForbidInfo
         */
        public ForbidInfo getForbidInfo() {
            // Returns a fresh empty ForbidInfo on each call when none was parsed; it is not
            // cached, and its end time is then null.
            return forbidInfo != null ? forbidInfo : new ForbidInfo();
        }
    }

    public static class ForbidInfo {
        @SerializedName("end_time")
        private String endTime;

        public String getEndTime() {
            return endTime;
        }
    }
}
