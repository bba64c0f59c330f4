/*
 * Hex-encodes the MD5 digest of a string.
 */
package com.galnotra.sdk.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 摘要工具
 */
public final class EncryptUtils {

    private EncryptUtils() {
    }

    /**
     * UTF-8 字节的 MD5，32 位小写十六进制；null 视为 ""
     */
    public static String encryptMD5(String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xff turns byte -1 into 255, printed "ff", and %02x pads 10 to "0a", so the
                // 16 digest bytes always give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
