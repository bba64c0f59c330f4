/*
 * Holds the SDK's static constants in non-instantiable nested classes: per-app broadcast actions,
 * the HTTP command table with a login-type parser for request parameters, and SharedPreferences
 * file names.
 */
package com.galnotra.sdk.common.constant;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

/**
 * SDK 常量
 */
public final class Constants {

    private Constants() {
    }

    /**
     * 广播
     */
    public static final class BroadcastConstants {

        private static final String ACTION_REQUIRED_SUFFIX = ".lilith.sdk.action.REQUIRED";
        private static final String ACTION_REQUIRED_OUTSIDE_SUFFIX = ".lilith.sdk.action.REQUIRED_OUTSIDE";

        /**
         * SDK 内部结果广播（发往本应用）的 action，按包名区分
         */
        public static String getRequiredAction(Context context) {
            // For package com.demo.game this gives "com.demo.game.lilith.sdk.action.REQUIRED", so
            // each installed app listens on its own action.
            return packageName(context) + ACTION_REQUIRED_SUFFIX;
        }

        /**
         * 外部发给 SDK 的广播 action，按包名区分
         */
        public static String getRequiredOutsideAction(Context context) {
            return packageName(context) + ACTION_REQUIRED_OUTSIDE_SUFFIX;
        }

        private static String packageName(Context context) {
            // A null context gives an empty prefix, leaving just the suffix with its leading dot.
            return context == null ? "" : context.getPackageName();
        }
    }

    /**
     * 网络请求
     */
    public static final class HttpsConstants {

        /**
         * The one table of {@link com.galnotra.sdk.common.constant.HttpsConstants}.
         */
        public static final Map<Integer, String> CMD_FILE_MAP = com.galnotra.sdk.common.constant.HttpsConstants.CMD_FILE_MAP;

        /**
         * 从请求参数中解析登录方式："type" 为 loginType，"auth_type" 为 authType（缺省 -1）。
         * 参数为空、缺少 "type" 或不是数字时返回 null
         */
        public static LoginType parseLoginTypeFromAttrs(Map<String, String> attrs) {
            if (attrs == null || TextUtils.isEmpty(attrs.get("type"))) {
                return null;
            }
            try {
                int loginType = Integer.parseInt(attrs.get("type"));
                String auth = attrs.get("auth_type");
                // Example: type "3" without auth_type calls LoginType.parseValue(3, -1); an
                // auth_type of "x" throws, so the whole call returns null even with a valid type.
                int authType = TextUtils.isEmpty(auth) ? -1 : Integer.parseInt(auth);
                return LoginType.parseValue(loginType, authType);
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    /**
     * SharedPreferences
     */
    public static final class SPConstants {
        /**
         * 上次登录的账号
         */
        public static final String SP_NAME_LAST_ACCOUNT = "com.galnotra.lilithsdk.last_account";
        /**
         * 上次登录的方式
         */
        public static final String SP_NAME_LAST_LOGINTYPE = "com.galnotra.lilithsdk.last_login_type";
        /**
         * 设备跑分记录
         */
        public static final String SP_NAME_ODD_DEVICE_RECORD = "com.galnotra.lilithsdk.odd_device_record";
    }
}
