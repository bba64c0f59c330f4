/*
 * generateCryptoSignature reads the key from the app's resource config on every call, and it
 * reports problems through the returned code instead of throwing.
 */
package com.galnotra.sdk.base.crypto

import android.util.Base64
import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.SDKConfig
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * 请求签名：以应用配置的签名密钥（字符串资源 lilith_sdk_crypto_key）对内容做 HMAC-SHA256，
 * 结果为 Base64（无换行）。没有密钥或签名出错时 code 非 0，signature 为 null。
 */
object LLHCrypto {

    const val CODE_SUCCESS = 0
    const val CODE_NO_KEY = 1
    const val CODE_SIGN_ERROR = 2

    private const val KEY_RES_NAME = "lilith_sdk_crypto_key"
    private const val ALGORITHM = "HmacSHA256"

    data class SignatureResult(val code: Int, val signature: String?, val msg: String?)

    @JvmStatic
    fun generateCryptoSignature(content: String): SignatureResult {
        /**
         * The "" default makes a missing resource read as empty, which gives CODE_NO_KEY.
         */
        val key = AndroidResConfig.getConfigValue(SDKConfig.getContext(), KEY_RES_NAME, "")
        if (key.isNullOrEmpty()) {
            return SignatureResult(CODE_NO_KEY, null, "no signing key")
        }
        return try {
            val mac = Mac.getInstance(ALGORITHM)
            // Key and content are both taken as UTF-8 bytes; a verifier must use the same encoding
            // to get the same digest.
            mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), ALGORITHM))
            val digest = mac.doFinal(content.toByteArray(Charsets.UTF_8))
            // HMAC-SHA256 gives 32 bytes, which Base64 turns into 44 characters with no line
            // breaks.
            SignatureResult(CODE_SUCCESS, Base64.encodeToString(digest, Base64.NO_WRAP), null)
        } catch (e: Exception) {
            SignatureResult(CODE_SIGN_ERROR, null, e.message)
        }
    }
}
