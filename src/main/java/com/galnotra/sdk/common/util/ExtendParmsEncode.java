/*
 * Turns a sensitive request value into Base64 of its UTF-8 bytes on a single line. A null or empty
 * value becomes an empty string instead of an error.
 */
package com.galnotra.sdk.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 敏感请求参数（实名姓名、证件号）的编码：UTF-8 字节的 Base64（NO_WRAP）
 */
public final class ExtendParmsEncode {

    private ExtendParmsEncode() {
    }

    public static String getEnCodeNumber(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        // NO_WRAP keeps the result on one line with no trailing newline; for example "ab" encodes
        // to "YWI=".
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
