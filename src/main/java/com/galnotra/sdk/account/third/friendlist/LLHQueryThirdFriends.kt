/*
 * Fetches, from the SDK server, the list of the signed-in user's Facebook friends as app id and
 * uid pairs, and delivers it to a callback. queryFBFriends checks the local sign-in state, then
 * getListFromServer posts the request. Depending on the server's error code, the response handler
 * returns the list, shows a re-login alert, or runs the Facebook login strategy through
 * pullFacebookAuth. After a successful authorization, pullFacebookAuth repeats the query once with
 * the Facebook user id and token. The instance is kept through a weak reference, while the alert
 * is held in the companion and shared by all instances.
 */
package com.galnotra.sdk.account.third.friendlist

import android.app.Activity
import android.os.Bundle
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.interfaces.account.FBFriendInfo
import com.galnotra.sdk.account.interfaces.account.IThirdFriendList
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
import java.lang.ref.WeakReference
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import kotlin.jvm.JvmStatic

class LLHQueryThirdFriends private constructor() : IThirdFriendList, BaseLoginStrategy.PreLoginListener {

    companion object {
        private const val TAG = "LLHQueryThirdFriends"

        /**
         * Local codes reported without a server call, or when Facebook authorization fails.
         */
        private const val USER_NOT_LOGIN = 10020502
        private const val NOT_BIND_FB = 10020503
        private const val FB_NOT_EMBED = 10020504
        private const val CANCEL = 30020501

        /**
         * Held in the companion, so only one alert is tracked across instances; the dismiss
         * listener sets it back to null.
         */
        private var alert: Alert? = null

        /**
         * The weak reference lets the instance be collected when no caller holds it; the next call
         * then creates a new one.
         */
        @JvmStatic
        fun getInstance() = instanceRef?.get() ?: LLHQueryThirdFriends().also {
            instanceRef = WeakReference(it)
        }

        private var instanceRef: WeakReference<LLHQueryThirdFriends>? = null
    }

    /**
     * Resolved against the first SDK host, and also passed to JsonResponse.parseData.
     */
    val ACCESS_TOKEN_URL = "/api/park/sdk/account/third_party_friends_query"

    private val client by lazy {
        OkHttpDefaults.sdkServerClient()
    }

    override fun queryFBFriends(activity: Activity, auth: Boolean, callback: ResultCallback<List<FBFriendInfo>, String>?) {
        LLog.d(TAG, "queryFBFriends auth = $auth")
        // The checks run in order: signed in, then Facebook among the login types; if userInfo is
        // null, the comparison with false fails and the query goes ahead.
        if (UserManager.getInstance().currentUser == null) {
            callback?.onMainThread()?.onComplete(CallResult.Error(USER_NOT_LOGIN, "", ""))
        } else if (UserManager.getInstance().currentUser?.userInfo?.containsLoginType(LoginType.TYPE_FACEBOOK_LOGIN) == false) {
            callback?.onMainThread()?.onComplete(CallResult.Error(NOT_BIND_FB, "", ""))
        } else {
            // Empty strings here mean player_id and pass are left out of the first request.
            getListFromServer(activity, auth, "", "", callback)
        }
    }

    private fun getListFromServer(activity: Activity, auth: Boolean, playerId: String?, accessToken: String?, callback: ResultCallback<List<FBFriendInfo>, String>?) {
        LLog.d(TAG, "getListFromServer, auth = $auth, player = $playerId, accessToken = ${if (accessToken.isNullOrEmpty()) "" else "***"}")
        // Requires sdkHostList to have at least one valid URL; this runs outside any try, so a
        // failure here is thrown to the caller of queryFBFriends.
        val url = SDKConfig.configParams.sdkHostList[0].toHttpUrl().resolve(ACCESS_TOKEN_URL).toString()

        // Copies the common request parameters and adds the account fields; with org.json, putting
        // a null appToken removes account_token instead of storing null.
        val params = JSONObject(HttpsEngine.getInstance().requestParamsWrapper.commonParams).apply {
            put("account_token", UserManager.getInstance().currentUser?.appToken)
            put("type", "facebook")
            if (!playerId.isNullOrEmpty()) {
                put("player_id", playerId)
            }
            if (!accessToken.isNullOrEmpty()) {
                put("pass", accessToken)
            }
        }
        val body = RequestBody.create("application/json".toMediaTypeOrNull(), params.toString())
        val request = Request.Builder()
                .url(url)
                .post(body)
                .build()

        // enqueue returns at once; the OkHttp callbacks run on a background thread, so each result
        // is passed through onMainThread before reaching the caller.
        client.newCall(request)
                .enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        LLog.d(TAG, "getListFromServer exception, code = ${e.getErrCode()}, msg = ${e.message}")
                        // Network failures keep the exception's own error code, without the
                        // 20000000 offset used for server errors.
                        callback?.onMainThread()?.onComplete(CallResult.Error(e.getErrCode(), e.message ?: "", ""))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        if (response.isSuccessful) {
                            try {
                                val list = mutableListOf<FBFriendInfo>()
                                val data = JsonResponse.parseData(ACCESS_TOKEN_URL, response.body?.string())
                                LLog.d(TAG, "getListFromServer success, code = ${data.errCode}, data = ${data.data}")

                                // Errors from the server body are offset by 20000000, so 11404 is
                                // reported as 20011404; 0 yields the list, 11404 also shows the
                                // re-login alert, and 11406 may start Facebook authorization.
                                when (data.errCode) {
                                    0 -> {
                                        // A missing list gives an empty successful result; a
                                        // non-object entry gives an FBFriendInfo with null fields.
                                        val jsonArray = data?.data?.optJSONArray("list") ?: JSONArray()
                                        val length = jsonArray.length()
                                        for (i in 0 until length) {
                                            val jsonObject = jsonArray.optJSONObject(i)
                                            list.add(FBFriendInfo(jsonObject?.optString("app_id"), jsonObject?.optString("app_uid")))
                                        }
                                        callback?.onMainThread()?.onComplete(CallResult.Success(list))
                                    }
                                    11404 -> {
                                        // The alert is built on the UI thread, while the error is
                                        // reported at once without waiting for the user to
                                        // respond.
                                        runOnUiThread {
                                            showAlert(activity)
                                        }
                                        callback?.onMainThread()?.onComplete(CallResult.Error(data.errCode + 20000000, response.message, ""))
                                    }
                                    11406 -> {
                                        // The retry in pullFacebookAuth passes auth false, so a
                                        // second 11406 ends in an error instead of another
                                        // authorization.
                                        if (auth) {
                                            pullFacebookAuth(activity, callback)
                                        } else {
                                            callback?.onMainThread()?.onComplete(CallResult.Error(data.errCode + 20000000, response.message, ""))
                                        }
                                    }
                                    else -> {
                                        callback?.onMainThread()?.onComplete(CallResult.Error(data.errCode + 20000000, response.message, ""))
                                    }
                                }
                            } catch (e: Exception) {
                                // Parse errors and body read errors are reported with the
                                // exception's code.
                                LLog.re(TAG, "getListFromServer exception", e)
                                callback?.onMainThread()?.onComplete(CallResult.Error(e.getErrCode(), e.message ?: "", ""))
                            }
                        } else {
                            // HTTP failures are offset too, so a 500 status is reported as
                            // 20000500.
                            LLog.e(TAG, "getListFromServer fail, code = ${response.code}, msg = ${response.message}")
                            // Closed here because the body is never read on this path; on the
                            // success path, string() reads and closes it.
                            response.close()
                            callback?.onMainThread()?.onComplete(CallResult.Error(response.code + 20000000, response.message, ""))
                        }
                    }
                })
    }

    internal fun pullFacebookAuth(activity: Activity, callback: ResultCallback<List<FBFriendInfo>, String>?) {
        // This object is the strategy's PreLoginListener; its onSuccess and onFail only log, and
        // the outcome arrives through the doAction callback.
        val strategy = LoginPluginManager.getInstance().getLoginStrategy(activity, LoginType.TYPE_FACEBOOK_LOGIN, this)
        if (strategy == null) {
            callback?.onMainThread()?.onComplete(CallResult.Error(FB_NOT_EMBED, "", ""))
            return
        }
        // On success the extra bundle is expected to be non-null and to hold user_id and token,
        // which are sent as player_id and pass.
        strategy.doAction(5, null) login@{ isSuccess: Boolean, errCode: Int, extra: Bundle? ->
            if (isSuccess) {
                LLog.d(TAG, "pullFacebookAuth success")
                val fbUserId = extra!!.getString("user_id")
                val accessToken = extra.getString("token")
                getListFromServer(activity, false, fbUserId, accessToken, callback)
                return@login
            }
            LLog.d(TAG, "pullFacebookAuth failed, code = $errCode")
            // Every failure code except the strategy's cancel code is passed to the caller
            // unchanged.
            var pullCode = errCode
            // the login strategy's cancel code is mapped to this module's own cancel code
            if (pullCode == -20) {
                pullCode = CANCEL
            }
            callback?.onMainThread()?.onComplete(CallResult.Error(pullCode, "", ""))
        }
    }

    override fun onSuccess(errCode: Int, info: MutableMap<String, String>?, strategy: BaseLoginStrategy?) {
        LLog.d(TAG, "Third Success Response")
    }

    override fun onFail(errCode: Int, info: MutableMap<String, String>?, strategy: BaseLoginStrategy?) {
        LLog.d(TAG, "Third Fail Response, ErrCode = $errCode")
    }

    internal fun showAlert(activity: Activity) {
        // Returns early while an alert is still showing, so repeated 11404 responses do not stack
        // dialogs.
        alert?.takeIf { it.isShowing }?.run {
            return
        }
        // Neither back nor a button click dismisses the alert; only reLogin closes it, and its
        // dismiss listener then clears the field.
        alert = Alert.Builder(activity)
                .setCancelable(false)
                .setDismissOnClick(false)
                .setMessage(R.string.lilith_sdk_account_token_invalid)
                .setPositiveButton(R.string.lilith_sdk_login_again) { _, _ ->
                    reLogin(activity)
                }
                .setOnDismissListener {
                    alert = null
                }
                .show()
    }

    private fun reLogin(activity: Activity) {
        // Auto login is disabled before the login screen opens, and the alert is dismissed only
        // after navigation has started.
        AutoLoginUtil.disableAutoLogin()
        AccountNavigator.showAutoLogin(activity)
        alert?.dismiss()
    }
}
