/*
 * Stand-in for the TikTok OpenSDK v2 AuthApi (see AuthRequest.kt): only the members this app calls.
 * Authorization is done by the TikTok app (the host) or, without it, by TikTok's web page in a
 * browser; both come back through the request's redirect URI.
 */
package com.tiktok.open.sdk.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import java.security.MessageDigest

class AuthApi(private val activity: Activity) {

    /**
     * Starts the authorization; false when nothing could be started.
     */
    fun authorize(request: AuthRequest): Boolean {
        val challenge = Base64.encodeToString(
            MessageDigest.getInstance("SHA-256").digest(request.codeVerifier.toByteArray()),
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        )
        val uri = Uri.parse(AUTHORIZE_URL).buildUpon()
            .appendQueryParameter("client_key", request.clientKey)
            .appendQueryParameter("scope", request.scope)
            .appendQueryParameter("redirect_uri", request.redirectUri)
            .appendQueryParameter("state", request.state.orEmpty())
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("code_challenge", challenge)
            .appendQueryParameter("code_challenge_method", "S256")
            .appendQueryParameter("lang", request.language.orEmpty())
            .build()
        val pm = activity.packageManager
        val appIntent = TIKTOK_PACKAGES.map { Intent(Intent.ACTION_VIEW, uri).setPackage(it) }
            .firstOrNull { it.resolveActivity(pm) != null }
        val intent = appIntent ?: Intent(Intent.ACTION_VIEW, uri)
        if (intent.resolveActivity(pm) == null) {
            return false
        }
        return try {
            activity.startActivity(intent)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Reads the redirect (redirectUri?code=...&state=... or ?error=...); null when the intent is
     * not that redirect.
     */
    fun getAuthResponseFromIntent(intent: Intent?, redirectUri: String): AuthResponse? {
        val data = intent?.data ?: return null
        if (!data.toString().startsWith(redirectUri)) {
            return null
        }
        val error = data.getQueryParameter("error")
        return AuthResponse(
            authCode = data.getQueryParameter("code").orEmpty(),
            state = data.getQueryParameter("state"),
            grantedPermissions = data.getQueryParameter("scopes").orEmpty(),
            errorCode = data.getQueryParameter("error_code")?.toIntOrNull() ?: if (error == null) 0 else -1,
            errorMsg = data.getQueryParameter("error_description"),
            authError = error,
            authErrorDescription = data.getQueryParameter("error_description"),
        )
    }

    private companion object {
        const val AUTHORIZE_URL = "https://www.tiktok.com/v2/auth/authorize/"
        val TIKTOK_PACKAGES = listOf("com.zhiliaoapp.musically", "com.ss.android.ugc.trill")
    }
}
