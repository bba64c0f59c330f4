/*
 * Single-shot encryption whose output a decrypter splits at byte 12 into IV and
 * ciphertext-with-tag.
 */
package com.galnotra.sdk.common.util

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-GCM 加密：密钥为 key 的 UTF-8 字节（16/24/32 字节），输出为 12 字节随机 IV + 密文（含 128 位 tag）
 */
object AESGCM {

    private const val IV_LENGTH = 12
    private const val TAG_BITS = 128

    @JvmStatic
    fun e(data: String, key: String): ByteArray {
        // A new random IV on every call keeps the same key from reusing an IV, which GCM requires.
        val iv = ByteArray(IV_LENGTH).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // A key that is not 16, 24 or 32 UTF-8 bytes makes init throw; "hi" encrypts to 12 + 2 +
        // 16 = 30 bytes.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"), GCMParameterSpec(TAG_BITS, iv))
        return iv + cipher.doFinal(data.toByteArray(Charsets.UTF_8))
    }
}
