/*
 * Converts login results into app state. loginTypeOf reads the type from request parameters.
 * parseUser builds a User from the server JSON: its bound login types from bindings and
 * lilith_bindings, the login type just used, identity flags and the Play Games name. saveLoginUser
 * makes that user current and logged in, and stores it for the next auto login. LoginHandler calls
 * these three in that order.
 */
package com.galnotra.sdk.account.base.helper

import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import org.json.JSONObject

/**
 * 登录结果：请求参数中的登录方式，服务器返回数据转成 [User]，保存为当前用户与自动登录用户
 */
object LoginResultHelper {

    private const val TAG = "LoginResultHelper"

    /**
     * 请求参数 type / auth_type 对应的登录方式，缺失或非数字时为 TYPE_NONE
     */
    fun loginTypeOf(params: Map<String, String>?): LoginType {
        // For example, type "5" with no auth_type calls parseValue(5, -1). A missing or
        // non-numeric type such as "abc" returns TYPE_NONE without a lookup.
        val type = params?.get("type")?.toIntOrNull() ?: return LoginType.TYPE_NONE
        val authType = params["auth_type"]?.toIntOrNull() ?: -1
        return LoginType.parseValue(type, authType) ?: LoginType.TYPE_NONE
    }

    /**
     * 没有 app_uid 或 app_token 时返回 null
     */
    fun parseUser(data: JSONObject?, loginType: LoginType): User? {
        data ?: return null
        val appUid = data.optLong("app_uid")
        val appToken = data.optString("app_token")
        // optLong gives 0 and optString gives "" for missing keys, so either one missing rejects
        // the response.
        if (appUid <= 0 || appToken.isEmpty()) {
            LLog.re(TAG, "parseUser: no app_uid or app_token")
            return null
        }
        val user = User(appUid, appToken, loginType)
        val info = user.userInfo
        data.optJSONArray("bindings")?.let { bindings ->
            for (i in 0 until bindings.length()) {
                val type = bindings.optInt(i, -1)
                // Entries of type 1 are skipped here, because lilith_bindings lists them with a
                // sub-type and bound id. Unknown or non-integer entries are dropped.
                if (type != 1) {
                    LoginType.parseValue(type, -1)?.let { info.addBoundLoginType(it) }
                }
            }
        }
        data.optJSONArray("lilith_bindings")?.let { bindings ->
            for (i in 0 until bindings.length()) {
                val binding = bindings.optJSONObject(i) ?: continue
                // The entry's type is the auth_type under type 1. Entries that are not objects or
                // have unknown types are skipped.
                val type = LoginType.parseValue(1, binding.optInt("type", -1)) ?: continue
                val id = binding.optString("id")
                info.addBoundLoginType(type, mapOf("bound_id" to id))
                // Any sub-type other than mobile is stored as the bound email.
                if (type == LoginType.TYPE_MOBILE_LOGIN) info.setBindPhone(id) else info.setBindEmail(id)
                if (binding.has("lilith_id")) info.setLilithId(binding.optLong("lilith_id").toString())
                if (binding.has("access_token")) info.setLilithToken(binding.optString("access_token"))
            }
        }
        // The method just used counts as bound even if the server did not list it, except for auto
        // login and TYPE_NONE.
        if (loginType != LoginType.TYPE_AUTO_LOGIN && loginType != LoginType.TYPE_NONE && !info.containsLoginType(loginType)) {
            info.addBoundLoginType(loginType)
        }
        data.optJSONObject("identity")?.let { identity ->
            info.setIdentified(identity.optBoolean("is_rn"))
            // can_play is set only when present, so the user's default applies otherwise.
            if (identity.has("can_play")) info.setCanPlay(identity.optBoolean("can_play"))
        }
        data.optString("pgs_nickname").takeIf { it.isNotEmpty() }?.let { info.setBindPGSName(it) }
        return user
    }

    /**
     * 设为当前用户并记为自动登录用户
     */
    fun saveLoginUser(user: User) {
        val userManager = UserManager.getInstance()
        userManager.setCurrentUser(user)
        userManager.setLogin(true)
        // The timestamp is in seconds, and a null name is stored as an empty string.
        AutoLoginUtil.putAutoLoginUser(
            AutoLoginUser(user.appUid, user.appToken, user.loginType, user.name ?: "", System.currentTimeMillis() / 1000)
        )
    }
}
