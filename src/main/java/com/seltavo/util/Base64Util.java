package com.seltavo.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Util {
    public static final String UTF_8 = "utf-8";

    /**
     * Encode a string to string with base64 use URL_SAFE and NO_WRAP.
     *
     * @return the encoded string of the utf-8 bytes, or null if the charset is unsupported.
     */
    public static String encodeString(String source) {
        try {
            // A null source throws NullPointerException here and is not caught.
            return encodeBytes(source.getBytes(UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encode raw byte to string with base64 use URL_SAFE and NO_WRAP.
     */
    public static String encodeBytes(byte[] sources) {
        // URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP leaves out line breaks,
        // so the output fits on one line in a URL.
        return Base64.encodeToString(sources, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Decode a string with base64 use URL_SAFE and NO_WRAP
     */
    public static byte[] decodeToBytes(String baseString) {
        // Input must use the same URL-safe alphabet; android.util.Base64 throws
        // IllegalArgumentException on bad base64.
        return Base64.decode(baseString, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Decode a string with base64 use URL_SAFE and NO_WRAP to string.
     *
     * @return decode and use utf-8 charset.
     */
    public static String decodeToString(String baseString) {
        String result = null;
        try {
            // Invalid UTF-8 bytes become replacement characters instead of throwing.
            result = new String(decodeToBytes(baseString), UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
