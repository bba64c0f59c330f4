/*
 * Turns EmailLoginParams into the backend parameter map for email login. The email must be
 * non-blank and contain "@", and at least one of code and password must be present. When both are
 * given, the password wins. The password path sends a hash of the password, while the code path
 * sends the trimmed code along with the subscribe flag.
 */
package com.galnotra.sdk.account.base.auth

import android.text.TextUtils
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams
import com.galnotra.sdk.common.util.EncryptUtils
import com.galnotra.sdk.core.async.GeneralException

/**
 * 邮箱认证参数转换器
 * 负责将 EmailLoginParams 转换为后端请求参数 Map
 */
object EmailAuthParamsConverter : AuthParamsConverter<EmailLoginParams> {

    override fun convert(params: EmailLoginParams, authContext: AuthContext): Map<String, String> {
        val email = params.account
        val verifyCode = params.code
        val password = params.password
        val sessionId = params.sessionId
        if (email.isNullOrBlank() || !email.contains("@")) {
            throw GeneralException(40000006, "", null)
        }

        // isEmpty does not treat whitespace as empty, so a whitespace-only value passes this
        // check. The when below then skips it, and if the code is also blank the else branch
        // throws 40000011.
        if (TextUtils.isEmpty(verifyCode) && TextUtils.isEmpty(password)) {
            throw GeneralException(40000011, "", null)
        }

        return when {
            !password.isNullOrBlank() -> convertForPassword(email, password, sessionId)
            !verifyCode.isNullOrBlank() -> convertForCode(email, verifyCode, params.isSubscribe, sessionId)
            else -> throw GeneralException(40000011, "password or code cannot be null", null)
        }
    }

    /**
     * 使用密码登录
     */
    private fun convertForPassword(account: String, pwd: String, sessionId: Int): Map<String, String> {
        val params = mutableMapOf<String, String>()
        params["player_id"] = account.trim()
        params["account"] = account.trim()
        // The password is MD5-hashed after a fixed suffix is appended. The !! assumes encryptMD5
        // never returns null here.
        val pwdMd5 = EncryptUtils.encryptMD5(pwd + "PassHandler")
        params["pass"] = pwdMd5!!
        params["session_id"] = sessionId.toString()
        // Password login always sends login_mode "4", and code login sends "1".
        // CaptchaAuthInterceptor may later overwrite this value from a server response.
        params["login_mode"] = "4"
        return params
    }

    /**
     * 使用验证码登录
     */
    private fun convertForCode(
        account: String,
        code: String,
        isSubscribe: Boolean,
        sessionId: Int,
    ): Map<String, String> {
        val params = mutableMapOf<String, String>()
        params["account"] = account.trim()
        params["player_id"] = account.trim()
        params["pass"] = code.trim()
        params["session_id"] = sessionId.toString()
        // The boolean is sent as "1" for true and "0" for false.
        params["is_subscribe"] = (if (isSubscribe) 1 else 0).toString()
        params["login_mode"] = "1"
        return params
    }
}
