/*
 * Parses numbers from request or user strings, returning a fallback value instead of throwing. It
 * also checks digit, email and password formats through FormatValidator.
 */
package com.galnotra.sdk.common.util;

import android.text.TextUtils;

/**
 * 请求参数与用户输入的解析、校验
 */
public final class ParamsUtils {

    private ParamsUtils() {
    }

    /**
     * 解析整数，失败时返回 0
     */
    public static int safeParseInteger(String value) {
        try {
            // Surrounding whitespace is trimmed first. " 42 " gives 42, while "4.2", "" and
            // "3000000000" (past Integer.MAX_VALUE) all give 0, so a real 0 cannot be told apart
            // from a failed parse.
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 解析长整数，失败时返回 defValue
     */
    public static long safeParseLong(String value, long defValue) {
        try {
            // Trimmed the same way. "9000000000" fits in a long and is returned, while "abc"
            // returns defValue.
            return value == null ? defValue : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * 非空且全为数字
     */
    public static boolean isNumeric(String value) {
        // The emptiness check runs first, so null and "" are false without reaching the validator.
        return !TextUtils.isEmpty(value) && FormatValidator.INSTANCE.isDigitsOnly(value);
    }

    public static boolean isValidEmailNum(String email) {
        return FormatValidator.checkEmailValid(email);
    }

    public static boolean isValidPassword(String password) {
        return password != null && FormatValidator.checkPasswordValid(password);
    }
}
