/*
 * Stand-in for the TikTok OpenSDK v2 PKCEUtils (see ../AuthRequest.kt): the PKCE code verifier.
 */
package com.tiktok.open.sdk.auth.utils

import java.security.SecureRandom

object PKCEUtils {
    private const val CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~"

    /** A random verifier of 64 unreserved characters (RFC 7636 allows 43 to 128). */
    fun generateCodeVerifier(): String {
        val random = SecureRandom()
        return (1..64).map { CHARS[random.nextInt(CHARS.length)] }.joinToString("")
    }
}
