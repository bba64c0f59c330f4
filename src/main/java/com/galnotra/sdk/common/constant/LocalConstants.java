/*
 * Formats a Locale as the lang request value.
 */
package com.galnotra.sdk.common.constant;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 语言
 */
public final class LocalConstants {

    private LocalConstants() {
    }

    /**
     * 请求参数 lang 的取值：语言_国家（如 "zh_CN"、"en_US"），没有国家时只有语言；null 时取系统默认
     */
    public static String parseLocal(Locale locale) {
        Locale target = locale != null ? locale : Locale.getDefault();
        String language = target.getLanguage();
        String country = target.getCountry();
        // Locale("pt", "BR") gives "pt_BR"; Locale("en") has an empty country and gives "en" with
        // no underscore.
        return TextUtils.isEmpty(country) ? language : language + "_" + country;
    }
}
