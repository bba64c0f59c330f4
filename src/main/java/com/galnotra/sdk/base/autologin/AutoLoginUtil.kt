/*
 * Keeps, per app id, an ordered set of remembered auto-login users in memory, and writes the whole
 * map as Gson JSON under one SPUtil key after every change. It also holds two SPUtil flags, for
 * auto-login and for the account list, both on by default. It reads a single legacy account from a
 * separate last-account preference file and the account database. The init block loads the map
 * once; later reads and writes go through autoLoginUsers, which picks the set for the current
 * SDKConfig app id. Set order is recency: putAutoLoginUser moves a user to the end, and
 * reversedAutoLoginUsers flips the order so the newest comes first.
 */
package com.galnotra.sdk.base.autologin

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.database.AccountSQLiteHelper
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.SPUtil

internal object AutoLoginUtil {
    private const val TAG = "AutoLoginUtil"
    /**
     * Keyed by app id. Each set iterates from oldest to newest, because putAutoLoginUser removes
     * the given user and then appends it.
     */
    private val autoLoginUsersByAppId = HashMap<String, LinkedHashSet<AutoLoginUser>>()

    private const val SP_AUTO_LOGIN_ENABLE = "auto_login_enable"
    private const val SP_AUTO_LOGIN_USERS = "auto_login_users"
    private const val SP_LOGIN_ACCOUNT_LIST_ENABLE = "login_account_list_enable"

    // Restores the persisted users of every app id
    init {
        // Malformed or mismatched stored JSON is only logged and leaves the map empty, so the next
        // write replaces the stored value.
        try {
            val json = SPUtil.getString(SP_AUTO_LOGIN_USERS, "")
            if (!json.isNullOrEmpty()) {
                autoLoginUsersByAppId.putAll(
                    Gson().fromJson<HashMap<String, LinkedHashSet<AutoLoginUser>>>(
                        json,
                        object : TypeToken<HashMap<String, LinkedHashSet<AutoLoginUser>>>() {}.type
                    )
                )
            }
        } catch (e: Exception) {
            Log.d(TAG, "init: exception $e")
        }
    }

    private val appId: String
        get() = SDKConfig.configParams.appId

    private val lastAccountSp: SharedPreferences?
        get() = SDKConfig.context?.getSharedPreferences(Constants.SPConstants.SP_NAME_LAST_ACCOUNT, Context.MODE_PRIVATE)

    /**
     * Turns auto-login off only when the given user's appUid matches the signed-in user's. With
     * nobody signed in, nothing changes.
     */
    fun disableAutoLoginByUser(user: User?) {
        if (UserManager.getInstance().currentUser != null) {
            val loginUid = UserManager.getInstance().currentUser?.appUid
            if (loginUid == user?.appUid) {
                disableAutoLogin()
            }
        }
    }

    fun disableAutoLogin() {
        SPUtil.put(SP_AUTO_LOGIN_ENABLE, false)
    }

    fun enableAutoLogin() {
        SPUtil.put(SP_AUTO_LOGIN_ENABLE, true)
    }

    fun autoLoginEnabled(): Boolean {
        return SPUtil.getBoolean(SP_AUTO_LOGIN_ENABLE, true)
    }

    fun disableLoginAccountList() {
        SPUtil.put(SP_LOGIN_ACCOUNT_LIST_ENABLE, false)
    }

    fun enableLoginAccountList() {
        SPUtil.put(SP_LOGIN_ACCOUNT_LIST_ENABLE, true)
    }

    fun loginAccountListEnabled(): Boolean {
        return SPUtil.getBoolean(SP_LOGIN_ACCOUNT_LIST_ENABLE, true)
    }

    /**
     * Reads the legacy last_login_ID and looks that uid up in the account database. It returns
     * null when the key is absent, when the context is null (so lastAccountSp is null), or when
     * any step throws.
     */
    fun getOldAutoLoginUser(): User? {
        try {
            val sp = lastAccountSp
            if (sp?.contains("last_login_ID") == true) {
                val loginUid = sp.getLong("last_login_ID", 0)
                return AccountSQLiteHelper.getInstance(SDKConfig.context).queryAccountByAppUID(loginUid)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Removes the key and deletes the given uid's row only when the key exists. The uid passed in
     * is not compared with the stored one.
     */
    fun deleteOldAutoLoginUser(loginUid: Long) {
        try {
            val sp = lastAccountSp
            if (sp?.contains("last_login_ID") == true) {
                sp.edit().remove("last_login_ID").apply()
                AccountSQLiteHelper.getInstance(SDKConfig.context).deleteAccountByAppUID(loginUid)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Index 0 is the newest entry, which may be the signed-in user that reversedAutoLoginUsers
     * adds even when that user was never stored.
     */
    val lastAutoLoginUser: AutoLoginUser?
        get() {
            val users = reversedAutoLoginUsers
            return if (users.isNotEmpty()) {
                users[0]
            } else {
                null
            }
        }

    /**
     * The cap check runs after removing the user. Example: with 10 stored users, a new user evicts
     * the first (oldest) and is appended, keeping 10. Re-putting an existing user leaves 9 after
     * removal, so nobody is evicted and the user just moves to the end. The whole map is then
     * written out again.
     */
    fun putAutoLoginUser(user: AutoLoginUser?) {
        if (user == null) {
            return
        }
        try {
            val users = autoLoginUsers
            users.remove(user)
            if (users.size == 10) {
                val oldestLogin = users.first()
                users.remove(oldestLogin)
            }
            users.add(user)
            autoLoginUsersByAppId[SDKConfig.configParams.appId] = users
            SPUtil.put(SP_AUTO_LOGIN_USERS, Gson().toJson(autoLoginUsersByAppId))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun deleteAutoLoginUser(user: AutoLoginUser?) {
        if (user == null) {
            return
        }
        try {
            val users = autoLoginUsers
            users.remove(user)
            autoLoginUsersByAppId[SDKConfig.configParams.appId] = users
            SPUtil.put(SP_AUTO_LOGIN_USERS, Gson().toJson(autoLoginUsersByAppId))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a new set without that login type, keeping the order of the rest, and writes the map.
     */
    fun deleteAutoLoginUserByLoginType(loginType: LoginType) {
        try {
            val users = autoLoginUsers
            autoLoginUsersByAppId[SDKConfig.configParams.appId] =
                LinkedHashSet(users.filter { it.loginType != loginType })
            SPUtil.put(SP_AUTO_LOGIN_USERS, Gson().toJson(autoLoginUsersByAppId))
        } catch (e: Exception) {
            LLog.w(TAG, "deleteAutoLoginUserByLoginType: exception", e)
        }
    }

    /**
     * When the app id has an entry, the getter caches that same set instance in the backing field
     * and returns it. Callers' add and remove therefore change the map's set directly.
     */
    private var autoLoginUsers: LinkedHashSet<AutoLoginUser> = LinkedHashSet()
        get() {
            try {
                if (autoLoginUsersByAppId[SDKConfig.configParams.appId] != null) {
                    field = autoLoginUsersByAppId[SDKConfig.configParams.appId]!!
                }
                return field
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return LinkedHashSet()
        }

    /**
     * Scans the current app id's set by appUid. A null uid or no match gives null.
     */
    fun getAutoLoginUser(loginUid: Long?): AutoLoginUser? {
        if (loginUid == null) {
            return null
        }
        try {
            if (autoLoginUsersByAppId[SDKConfig.configParams.appId] != null) {
                autoLoginUsers = autoLoginUsersByAppId[SDKConfig.configParams.appId]!!
            }
            for (user in autoLoginUsers) {
                if (user.appUid == loginUid) {
                    return user
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    interface onAutoLoginResultListener {
        fun shouldLogin()

        fun onSuccess(autoLoginUser: AutoLoginUser)

        fun onFail()
    }

    /**
     * Copies the stored users, keeping each one with a non-null loginType and logging those of
     * auto-login type. It appends a snapshot of the signed-in user unless an equal entry is
     * already there, then returns a reversed view of that fresh list. Example: stored [A, B] and
     * signed-in C give [C, B, A].
     */
    val reversedAutoLoginUsers: MutableList<AutoLoginUser>
        get() {
            try {
                val users = autoLoginUsers
                val reversedAutoLoginUsers = users
                    .filter { user ->
                        user.loginType.also { type ->
                            if (type == LoginType.TYPE_AUTO_LOGIN) {
                                LLog.d(TAG, "found user with auto login type: ${user.appUid}")
                            }
                        } != null
                    }
                    .toMutableList()
                val user = UserManager.getInstance().currentUser
                if (user != null) {
                    val currentUser = AutoLoginUser(
                        user.appUid,
                        user.appToken,
                        user.loginType,
                        user.name,
                        user.lastLoginTime
                    )
                    currentUser.isQrCodeLogin = user.isQrCodeLogin
                    if (!reversedAutoLoginUsers.contains(currentUser)) {
                        reversedAutoLoginUsers.add(currentUser)
                    }
                }

                return reversedAutoLoginUsers.asReversed()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ArrayList()
        }

    /**
     * Changes the stored user's token in place, then re-puts the user, which moves it to the
     * newest position and writes the map. A null argument or an unknown uid does nothing.
     */
    fun refreshAutoLoginUserToken(uid: Long?, token: String?) {
        if (uid == null || token == null) {
            return
        }
        try {
            val user = getAutoLoginUser(uid)
            if (user != null) {
                user.appToken = token
                putAutoLoginUser(user)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Follows the same path as the token refresh, but for the name. Blank names are ignored, and
     * exceptions are not caught here.
     */
    fun refreshAutoLoginUserName(uid: Long?, name: String?) {
        if (uid == null || name.isNullOrBlank()) return
        val user = getAutoLoginUser(uid)
        if (user != null) {
            user.name = name
            putAutoLoginUser(user)
        }
    }
}
