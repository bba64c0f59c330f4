/*
 * Returns the MD5 hex digest of the input through EncryptUtils. hash is the same call.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.common.util.EncryptUtils;

/**
 * 旧版密码摘要：调用方传入 密码 + "PassHandler"，结果为 MD5 十六进制串，同账号模块的密码处理
 */
public class CipherUtil {

    public static String digest(String data) {
        return EncryptUtils.encryptMD5(data);
    }

    public static String hash(String data) {
        return digest(data);
    }
}
