/*
 * Extracts the currency part of a formatted price by dropping digits, separators and spaces, and
 * keeping every other character in order.
 */
package com.galnotra.sdk.common.util;

import android.text.TextUtils;

/**
 * 价格文本工具
 */
public final class PaymentUtils {

    private PaymentUtils() {
    }

    /**
     * 取格式化价格中数字之外的部分（货币代码/符号），如 "US$1.99" 得到 "US$"、"1,99 €" 得到 "€"；没有时返回 ""
     */
    public static String getPriceTag(String formattedPrice) {
        if (TextUtils.isEmpty(formattedPrice)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < formattedPrice.length(); i++) {
            char c = formattedPrice.charAt(i);
            // Character.isWhitespace is false for the no-break space U+00A0, so it is tested on
            // its own. isDigit also matches non-ASCII digits. A minus sign is kept, so "-0.99 €"
            // gives "-€".
            if (!Character.isDigit(c) && c != '.' && c != ',' && !Character.isWhitespace(c) && c != '\u00a0') {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
