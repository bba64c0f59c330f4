/*
 * Fetches the logged-in user's third-party profile (open id, name, email, avatar, silhouette flag)
 * from the SDK server and hands it to a ResultCallback on the main thread.
 * refreshThirdPartyUserInfo first checks that a user is logged in and has Facebook bound, then
 * getListFromServer posts the common request params plus the login type over OkHttp. A server code
 * of 11404 opens a modal alert that leads to re-login. A code of 11406 with auth true and type
 * Facebook runs the login strategy for a fresh user id and token, then retries once with auth
 * false, so it cannot loop. The alert lives in companion state so that repeated failures reuse one
 * dialog.
 */
package com.galnotra.sdk.account.third.userinfo

import android.app.Activity
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.interfaces.account.ThirdUserInfo
import com.galnotra.sdk.account.ui.AccountNavigator
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.network.JsonResponse
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.base.strategy.login.LoginPluginManager
import com.galnotra.sdk.base.ui.Alert
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.error.getErrCode
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.runOnUiThread
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.onMainThread
import com.galnotra.sdk.httpkit.OkHttpDefaults
import java.io.IOException
import java.lang.ref.WeakReference
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * Implements PreLoginListener only so it can be passed when a login strategy is looked up; its two
 * callbacks just log.
 */
class LLHQueryThirdUserInfo private constructor() : BaseLoginStrategy.PreLoginListener {

    /**
     * JvmOverloads gives Java callers an overload without type, which defaults to Facebook; the
     * bind check below tests the Facebook login type whatever type is passed.
     */
    @JvmOverloads
    fun refreshThirdPartyUserInfo(
        activity: Activity,
        auth: Boolean,
        type: LoginType = LoginType.TYPE_FACEBOOK_LOGIN,
        callback: ResultCallback<ThirdUserInfo?, String>?
    ) {
        LLog.d(TAG, "queryThirdInfo auth = $auth")
        // currentUser is read twice; if the user or userInfo is null at the second read, the bind
        // check is skipped and the request is still sent.
        if (UserManager.getInstance().currentUser != null) {
            val user = UserManager.getInstance().currentUser
            if (user != null && user.userInfo != null) {
                if (!user.userInfo.containsLoginType(LoginType.TYPE_FACEBOOK_LOGIN)) {
                    LLog.w(TAG, "queryThirdInfo not bind facebook")
                    callback?.onMainThread()?.onComplete(
                        CallResult.Error(NOT_BIND_FB, "", "")
                    )
                    return
                }
            }
            // Empty player id and token mean neither "player_id" nor "pass" is put in the request
            // body.
            getListFromServer(activity, auth, type, "", "", callback)
        } else {
            callback?.onMainThread()
                ?.onComplete(CallResult.Error(USER_NOT_LOGIN, "", ""))
        }
    }

    private fun getListFromServer(
        activity: Activity,
        auth: Boolean,
        type: LoginType,
        playerId: String?,
        accessToken: String?,
        callback: ResultCallback<ThirdUserInfo?, String>?
    ) {
        LLog.d(
            TAG,
            "getListFromServer, auth = $auth, player = $playerId, accessToken = ${if (accessToken.isNullOrEmpty()) "" else "***"}"
        )
        // Only the first entry of sdkHostList is used; the leading slash in ACCESS_TOKEN_URL makes
        // resolve replace any path already on the host URL.
        val url =
            SDKConfig.getConfigParams().sdkHostList[0].toHttpUrl().resolve(ACCESS_TOKEN_URL).toString()
        val commonParams: Map<String?, Any?> =
            HttpsEngine.getInstance().getRequestParamsWrapper().getCommonParams()
        // The common params are copied into the JSON body first, so the keys added below overwrite
        // any entry with the same name.
        val jsonObject = JSONObject(commonParams)
        if (!playerId.isNullOrEmpty()) jsonObject.put("player_id", playerId)
        if (!accessToken.isNullOrEmpty()) jsonObject.put("pass", accessToken)
        jsonObject.put("type", type.loginType)
        val body: RequestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            jsonObject.toString()
        )
        val request: okhttp3.Request = okhttp3.Request.Builder()
            .url(url)
            .post(body)
            .build()
        // OkHttp runs these callbacks on a background thread, which is why each result goes
        // through onMainThread and the alert through runOnUiThread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LLog.d(TAG, "getListFromServer exception, code = " + e.getErrCode() + ", msg = " + e.message)
                callback?.onMainThread()?.onComplete(
                    CallResult.Error(e.getErrCode(), e.message ?: "", "")
                )
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    // string() reads the body to the end and closes it, so this branch needs no
                    // explicit close.
                    val res = JsonResponse.parseData(ACCESS_TOKEN_URL, response.body?.string())
                    LLog.d(
                        TAG, "getListFromServer success, code = " + res.errCode + ", data = "
                                + res.data
                    )
                    // Server codes other than 0 are offset by 20000000 before they reach the
                    // caller, e.g. 11404 becomes 20011404.
                    when (res.errCode) {
                        0 -> {
                            val third = res.data.optJSONObject("third_party_info")
                            callback?.onMainThread()
                                ?.onComplete(
                                    CallResult.Success(
                                        ThirdUserInfo(
                                            third?.optString("open_id") ?: "",
                                            third?.optString("name") ?: "",
                                            third?.optString("email") ?: "",
                                            third?.optString("avatar") ?: "",
                                            third?.optBoolean("is_silhouette") ?: false
                                        )
                                    )
                                )
                        }
                        // Token invalid: ask the user to log in again
                        11404 -> {
                            // The alert and the error callback both happen; the caller still gets
                            // an error while the user is offered a re-login.
                            runOnUiThread { showAlert(activity) }
                            callback?.onMainThread()
                                ?.onComplete(
                                    CallResult.Error(
                                        res.errCode + 20000000,
                                        response.message,
                                        ""
                                    )
                                )
                        }
                        // Re-authorize with Facebook when allowed
                        11406 -> {
                            // Only a Facebook query with auth true re-authorizes; the retry passes
                            // auth false, so a second 11406 falls to the error branch.
                            if (auth && (type == LoginType.TYPE_FACEBOOK_LOGIN)) {
                                pullFacebookAuth(activity, type, callback)
                            } else {
                                callback?.onMainThread()
                                    ?.onComplete(
                                        CallResult.Error(
                                            res.errCode + 20000000,
                                            response.message,
                                            ""
                                        )
                                    )
                            }
                        }
                        else -> {
                            callback?.onMainThread()
                                ?.onComplete(
                                    CallResult.Error(
                                        res.errCode + 20000000,
                                        response.message,
                                        ""
                                    )
                                )
                        }
                    }
                } else {
                    LLog.e(
                        TAG, "getListFromServer fail, code = " + response.code + ", msg = "
                                + response.message
                    )
                    // The body is not read on this branch, so the response is closed here; HTTP
                    // statuses get the same offset, e.g. 500 becomes 20000500.
                    response.close()
                    callback?.onMainThread()
                        ?.onComplete(
                            CallResult.Error(
                                response.code + 20000000,
                                response.message, ""
                            )
                        )
                }
            }
        })
    }

    private fun pullFacebookAuth(
        activity: Activity,
        type: LoginType,
        callback: ResultCallback<ThirdUserInfo?, String>?
    ) {
        // Passes this object as the PreLoginListener; a null strategy means no login plugin is
        // available for the type.
        val strategy = LoginPluginManager.instance.getLoginStrategy(activity, type, this)
        if (strategy == null) {
            LLog.e(TAG, "pullFacebookAuth not embed facebook")
            callback?.onMainThread()
                ?.onComplete(CallResult.Error(FB_NOT_EMBED, "", ""))
            return
        }
        // On success the bundle's "user_id" and "token" are sent as player_id and pass in a second
        // request to the same endpoint.
        strategy.doAction(
            5, null
        ) { success, errCode, infoBundle ->
            if (success) {
                LLog.d(TAG, "pullFacebookAuth success")
                getListFromServer(
                    activity, false, type, infoBundle
                        .getString("user_id"), infoBundle.getString("token"), callback
                )
            } else {
                LLog.d(TAG, "pullFacebookAuth failed, code = $errCode")
                // -20 means the user cancelled the authorization
                callback?.onMainThread()
                    ?.onComplete(CallResult.Error(if (errCode == -20) CANCEL else errCode, "", ""))
            }
        }
    }

    private fun showAlert(activity: Activity) {
        // Keeps several concurrent 11404 responses from stacking dialogs; only the first one
        // shows.
        if (alert != null && alert!!.isShowing()) return
        // The dialog cannot be cancelled and stays open after its button is clicked, so the
        // positive button closes it through reLogin.
        alert = Alert.Builder(activity)
            .setCancelable(false)
            .setDismissOnClick(false)
            .setMessage(R.string.lilith_sdk_account_token_invalid)
            .setPositiveButton(
                R.string.lilith_sdk_login_again
            ) { _, _ ->
                reLogin(
                    activity
                )
            }
            .setOnDismissListener {
                // Clearing the shared field lets a later 11404 show a new dialog.
                alert = null
            }
            .show()
    }

    private fun reLogin(activity: Activity) {
        // Auto login is turned off before the auto-login screen is opened, and the alert is
        // dismissed last, which also clears the alert field through the dismiss listener.
        AutoLoginUtil.disableAutoLogin()
        AccountNavigator.showAutoLogin(activity)
        if (alert != null) alert!!.dismiss()
    }

    override fun onSuccess(
        errCode: Int,
        info: Map<String, String>?,
        strategy: BaseLoginStrategy?
    ) {
        LLog.d(TAG, "Third Success Response")
    }

    override fun onFail(errCode: Int, info: Map<String, String>?, strategy: BaseLoginStrategy?) {
        LLog.d(TAG, "Third Fail Response, ErrCode = $errCode")
    }

    /**
     * The client is built on the first request, not when the instance is created.
     */
    private val client: OkHttpClient by lazy { OkHttpDefaults.sdkServerClient() }

    /**
     * A per-instance property; resolve above needs its leading slash to treat it as an absolute
     * path.
     */
    private val ACCESS_TOKEN_URL: String =
        "/api/park/sdk/account/refresh_third_party_user"

    companion object {
        private const val TAG = "LLHQueryThirdUserInfo"
        private const val FB_NOT_EMBED = 10020504
        private const val CANCEL = 30020501
        private const val USER_NOT_LOGIN = 10020502
        private const val NOT_BIND_FB = 10020503
        /**
         * Held in the companion, so the showing check and the dismiss reach the same dialog even
         * when the instance below has been recreated.
         */
        private var alert: Alert? = null
        /**
         * A weak reference lets the instance be garbage collected when no caller holds it.
         */
        private var instanceRef: WeakReference<LLHQueryThirdUserInfo>? = null

        @JvmStatic
        val instance: LLHQueryThirdUserInfo
            get() {
                // If the weak reference has been cleared, a new instance is made and stored, so
                // callers can get different objects over time while sharing the companion's alert.
                var instance: LLHQueryThirdUserInfo? = null
                if (instanceRef != null) instance = instanceRef!!.get()
                if (instance == null) {
                    instance = LLHQueryThirdUserInfo()
                    instanceRef = WeakReference(instance)
                }
                return instance
            }
    }
}
