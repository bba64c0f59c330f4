/*
 * Runs the VIP feature: it polls the red point endpoint on a five-minute schedule after login or
 * bind success, and it builds and opens the VIP web page. init must run first so the login and
 * bind observers exist, and each success restarts polling by cancelling the previous job. Results
 * flow through CheckVipRedPointCallback into sendVipRedPointBroadcast and the registered
 * callbacks. getVipPageAvailability and showVip share status codes: non-negative codes cover
 * success, configuration and binding, and negative codes cover login, module and launch failures.
 */
package com.galnotra.sdk.base.vip

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.text.TextUtils
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.base.observer.BindObserver
import com.galnotra.sdk.account.base.observer.LoginObserver
import com.galnotra.sdk.account.ui.LilithVipV2Activity
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.base.model.VipInfo
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.web.WebViewParams
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.util.AppUtils
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.httpkit.OkHttpDefaults
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

object LilithVip {

    private const val TAG = "LilithVip"
    private const val VIP_RED_URL = "/public/v2/vip/red_point"
    /**
     * Set semantics ignore duplicate registrations. Copy-on-write lets the UI-thread loop in
     * CheckVipRedPointCallback iterate while callers register or unregister. A non-empty set also
     * enables polling in checkParams.
     */
    internal val vipRedPointCallbackList = CopyOnWriteArraySet<VipRedPointCallback>()
    /**
     * Holds the current periodic task so startPolling can cancel it before scheduling another;
     * null until the first schedule.
     */
    private var vipRedPointJob: ScheduledFuture<*>? = null
    private val client: OkHttpClient by lazy { OkHttpDefaults.defaultClient() }

    fun init() {
        // Without these observers polling never starts by itself, though checkVipRedPoint can
        // still be called directly.
        Observables.getInternal().addObserver(bindObserver, 0)
        Observables.getInternal().addObserver(mLoginObserver, 0)
    }

    /**
     * True only when the entrance flag is on and a web view URL is configured; checkParams tests
     * the same condition inline.
     */
    internal fun shouldShowVipEntrance(): Boolean {
        return SDKConfig.getConfigParams().isShowVipEntrance &&
                !TextUtils.isEmpty(SDKConfig.getConfigParams().vipWebViewUrl)
    }

    fun registerVipRedPointCallback(callback: VipRedPointCallback) {
        LLog.reportTraceLog(TAG, "registerVipRedPointCallback")
        vipRedPointCallbackList.add(callback)
    }

    fun unRegisterVipRedPointCallback(callback: VipRedPointCallback) {
        LLog.reportTraceLog(TAG, "unRegisterVipRedPointCallback")
        vipRedPointCallbackList.remove(callback)
    }

    private val mLoginObserver: LoginObserver = object : LoginObserver() {
        override fun onSuccess(errCode: Int, request: Map<String, String>, data: JSONObject) {
            LLog.d(TAG, "login success")
            startPolling()
        }
    }

    private val bindObserver: BindObserver = object : BindObserver() {
        override fun onSuccess(errCode: Int, request: Map<String, String>, response: JSONObject) {
            LLog.d(TAG, "bind success")
            startPolling()
        }
    }

    /**
     * 取消旧的轮询，参数齐全时每 5 分钟检查一次红点
     */
    private fun startPolling() {
        val task = Runnable { checkVipRedPoint() }
        try {
            // cancel(true) may interrupt a check in progress. The old job is dropped even when the
            // new parameters fail, so a success with incomplete data leaves nothing polling.
            vipRedPointJob?.cancel(true)
            if (checkParams()) {
                // An initial delay of 0 runs the first check at once. The fixed delay counts five
                // minutes from the end of each run, and each run only enqueues a request.
                vipRedPointJob = ThreadManager.getInstance().scheduleService.scheduleWithFixedDelay(
                    task,
                    0,
                    5,
                    TimeUnit.MINUTES
                )
            }
        } catch (e: Exception) {
            LLog.d(TAG, "startPolling exception", e)
        }
    }

    fun checkVipRedPoint() {
        // This is checked again on every scheduled run, so the schedule keeps firing but sends
        // nothing while parameters are incomplete, for example after the last callback unregisters
        // while the entrance is hidden.
        if (!checkParams()) return
        val accountService: AccountService? = ServiceManager.getInstance().get(AccountService::class.java)
        val user = accountService?.currentUser ?: return
        try {
            val finalUrl = SDKConfig.getConfigParams().vipApi.toHttpUrl().resolve(VIP_RED_URL)

            // The body starts from the common request parameters and adds the game, app and user
            // identifiers. With org.json, put overwrites an existing key, and a null value removes
            // the key instead of sending it.
            val body: RequestBody = RequestBody.create(
                "application/json".toMediaTypeOrNull(),
                JSONObject(HttpsEngine.getInstance().requestParamsWrapper.commonParams as MutableMap<Any?, Any?>)
                    .apply {
                        put("game_id", SDKConfig.getConfigParams().gameId)
                        put("vip_id", user.userInfo.lilithId.toString())
                        put("app_id", SDKConfig.getConfigParams().appId)
                        put("app_uid", user.appUid.toString())
                        put("open_id", user.userInfo.gmOpenId)
                        put("app_token", user.appToken)
                    }.toString()
            )

            val request = Request.Builder()
                .url(finalUrl.toString())
                .post(body)
                .build()

            // The call is asynchronous, so the response is handled on an OkHttp thread by
            // CheckVipRedPointCallback, not on the scheduler thread.
            client.newCall(request).enqueue(CheckVipRedPointCallback())
        } catch (e: Exception) {
            LLog.d(TAG, "checkVipRedPoint exception ", e)
        }
    }

    internal fun sendVipRedPointBroadcast(count: Int) {
        // The count goes to UserManager as unReceiveGiftBag on a new VipInfo before the broadcast
        // is sent.
        UserManager.getInstance().setVipInfo(VipInfo().apply { unReceiveGiftBag = count })
        val intent = Intent(
            Constants.BroadcastConstants.getRequiredAction(
                SDKConfig.getContext()
            )
        ).apply {
            // setPackage limits delivery to receivers inside this app's own package.
            setPackage(SDKConfig.getContext()?.packageName)
            putExtra("type", 37)
            putExtra("count", count)
        }
        // Without a context nothing is sent, but VipInfo has already been updated above.
        SDKConfig.getContext()?.sendBroadcast(intent)
    }

    /** 页面可以展示 */
    private const val SUCCESS = 0

    /** vipWebViewUrl 是空的 */
    private const val VIP_PAGE_URL_NOT_FOUND = 1

    /** lilithId 是空的 */
    const val LILITH_ID_NOT_BOUND = 2

    /** 未登录 */
    private const val LOGIN_UN_FINISH = -1

    /** 找不到用户模块 */
    private const val MODULE_LOAD_ERROR = -2

    /** 启动页面出错 */
    private const val START_ACTIVITY_ERROR = -3

    /**
     *
     * VIP 页面是否可展示，展示前可以根据这个来决定是否显示相关联的 UI
     *
     *
     * @return 判断结果
     * - [SUCCESS] 可以展示
     * - [VIP_PAGE_URL_NOT_FOUND] VIP 页面的 URL 不存在（未接入）
     * - [LOGIN_UN_FINISH] 未登录
     * - [LILITH_ID_NOT_BOUND] LILITH_ID 未绑定
     * - [MODULE_LOAD_ERROR] 找不到用户模块
     */
    fun getVipPageAvailability(): Int {
        // The checks run in a fixed order and the first failure wins: missing URL, then missing
        // account module, then no current user, then a blank ID.
        if (TextUtils.isEmpty(SDKConfig.getConfigParams().vipWebViewUrl)) {
            return VIP_PAGE_URL_NOT_FOUND
        }
        val accountService = ServiceManager.getInstance().get(AccountService::class.java)
            ?: return MODULE_LOAD_ERROR
        val user = accountService.currentUser ?: return LOGIN_UN_FINISH
        if (user.userInfo.lilithId.isNullOrBlank()) {
            LLog.w(TAG, "lilith_id is null or blank")
            return LILITH_ID_NOT_BOUND
        }
        return SUCCESS
    }

    /**
     * 展示 VIP 页面
     *
     * @return VIP 页面可用状态码，详情请查看 [getVipPageAvailability]
     */
    @JvmOverloads
    fun showVip(activity: Activity, source: String = "usercenter"): Int {

        if (getVipPageAvailability() != SUCCESS) {
            return getVipPageAvailability()
        }

        // The user is looked up again here because the availability check returns only a code;
        // these fallbacks reuse its codes.
        val accountService = ServiceManager.getInstance().get(AccountService::class.java)
            ?: return MODULE_LOAD_ERROR
        val user = accountService.currentUser ?: return LOGIN_UN_FINISH

        // A null value, such as a missing role, still adds the parameter name with no value. An
        // exception from toHttpUrl on a malformed URL reaches the caller, because it is thrown
        // outside the try below.
        val url = SDKConfig.getConfigParams().vipWebViewUrl.toHttpUrl().newBuilder()
            .addQueryParameter("app_id", SDKConfig.getConfigParams().appId)
            .addQueryParameter("app_uid", user.appUid.toString())
            .addQueryParameter("role_id", accountService.currentRoleInfo?.roleId)
            .addQueryParameter("vip_id", user.userInfo.lilithId.toString())
            .addQueryParameter("app_token", user.appToken)
            .addQueryParameter("locale", DeviceUtils.getLilithLanguageCode(SDKConfig.getLocale()))
            .addQueryParameter("open_id", user.userInfo.gmOpenId)
            .addQueryParameter("vip_sdk_version", AppUtils.getSDKVersionName(activity))
            .addQueryParameter("vip_sdk_platform", "android")
            .addQueryParameter("orientation", "portrait")
            .addQueryParameter("server_id", accountService.currentRoleInfo?.serverId?.toString())
            .addQueryParameter("role_name", accountService.currentRoleInfo?.roleName)
            .addQueryParameter("source", source)
            .build()

        try {
            // The activity gets the full URL inside WebViewParams under extra_params, with an
            // empty title and portrait orientation.
            activity.startActivity(Intent(activity, LilithVipV2Activity::class.java).apply {
                putExtra(
                    "extra_params",
                    WebViewParams(url.toString()).apply {
                        title = ""
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                )
            })
        } catch (e: Exception) {
            LLog.e(TAG, "startActivity error", e)
            return START_ACTIVITY_ERROR
        }

        return SUCCESS
    }

    /**
     * Example: with vipApi set, the ID bound and the entrance hidden, this returns false until
     * some callback registers, and true after that.
     */
    private fun checkParams(): Boolean {
        val accountService: AccountService? = ServiceManager.getInstance().get(AccountService::class.java)
        val user = accountService?.currentUser ?: return false
        val vipApiBlank = SDKConfig.getConfigParams().vipApi.isNullOrBlank()
        val lilithIdBlank = user.userInfo.lilithId.isNullOrBlank()
        val entranceShown = SDKConfig.getConfigParams().isShowVipEntrance &&
                !SDKConfig.getConfigParams().vipWebViewUrl.isNullOrBlank()
        // 必要参数齐全，且展示 VIP 入口或已注册红点回调时才需要轮询
        return !vipApiBlank && !lilithIdBlank && (entranceShown || vipRedPointCallbackList.isNotEmpty())
    }

}
