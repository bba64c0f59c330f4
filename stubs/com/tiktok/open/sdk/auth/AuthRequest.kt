/*
 * Stand-in for the TikTok OpenSDK v2 (com.tiktok.open.sdk:tiktok-open-sdk-auth), which no registry
 * here serves: only the members this app calls. An authorization request (OAuth 2 with PKCE).
 */
package com.tiktok.open.sdk.auth

data class AuthRequest(
    val clientKey: String,
    val scope: String,
    val redirectUri: String,
    val codeVerifier: String,
    val state: String?,
    val language: String?,
)
