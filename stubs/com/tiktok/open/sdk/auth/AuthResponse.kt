/*
 * Stand-in for the TikTok OpenSDK v2 AuthResponse (see AuthRequest.kt): the answer read from the
 * redirect back into the app.
 */
package com.tiktok.open.sdk.auth

data class AuthResponse(
    val authCode: String,
    val state: String?,
    val grantedPermissions: String,
    val errorCode: Int,
    val errorMsg: String?,
    val authError: String?,
    val authErrorDescription: String?,
)
