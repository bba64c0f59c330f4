/*
 * Alias of CipherUtil.hash: returns the MD5 hex digest of the input.
 */
package com.galnotra.sdk;

/**
 * 旧版密码摘要，同 {@link CipherUtil}
 */
public class CryptoUtils {

    public static String hash(String data) {
        return CipherUtil.hash(data);
    }
}
