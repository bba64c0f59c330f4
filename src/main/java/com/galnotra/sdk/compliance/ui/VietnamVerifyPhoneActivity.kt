/*
 * Shows a full-screen web page for phone verification and waits for the page to call the JS bridge
 * method PhoneVerifiedSucc. Only a result code of 0 counts as success. On success it marks the
 * current user as verified, notifies observers unless opened with from_pass, triggers a compliance
 * heartbeat and finishes. If the page is destroyed without that result and was not opened with
 * from_pass, observers receive a failure command. Back presses are ignored.
 */
package com.galnotra.sdk.compliance.ui

import android.annotation.SuppressLint
import android.os.Bundle

import com.cytavel.kace.AndroidExtensions
import com.cytavel.kace.AndroidExtensionsImpl
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.base.report.FunnelTrace
import com.galnotra.sdk.base.report.setSuccess
import com.galnotra.sdk.base.spi.injectOrNull
import com.galnotra.sdk.base.web.SDKFullScreenWebActivity
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.compliance.ComplianceServiceFactory
import com.galnotra.sdk.webkit.bridge.JSBridgeContext
import com.galnotra.sdk.webkit.bridge.JSBridgeFunc
import com.galnotra.sdk.webkit.bridge.JSBridgeMsgSender

import org.json.JSONObject

class VietnamVerifyPhoneActivity : SDKFullScreenWebActivity(), AndroidExtensions by AndroidExtensionsImpl() {

    private val TAG = "VietnamVerifyPhoneActivity"
    private val accountService by injectOrNull<AccountService>()

    private var fromPass = false
    private var verified = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read once on creation; when true, this page sends neither the success notification nor
        // the destroy-time failure command.
        fromPass = intent?.getBooleanExtra("from_pass",false) ?: false

        reportShowVerifyPhonePage()

        // A missing result object gives a null code and a missing code gives -1, so both go to the
        // failure branch, which only logs and leaves the page open.
        injectJSMethod("PhoneVerifiedSucc", object : JSBridgeFunc {
            override fun invoke(
                context: JSBridgeContext,
                params: JSONObject,
                msgSender: JSBridgeMsgSender?
            ) {
                LLog.d(TAG, "PhoneVerifiedSucc Response: $params")
                val user = accountService?.currentUser
                val code = params.optJSONObject("result")?.optInt("code", -1)
                val msg = params.optString("msg")
                if (code != null && code == 0) {
                    // Set before handleIdentitySuccess calls finish(), so onDestroy sees it and
                    // skips the failure command.
                    verified = true
                    // With no account service or current user, the flag is not stored, but the
                    // success path still runs.
                    user?.userInfo?.vietnamPhoneVerify = true
                    handleIdentitySuccess()
                } else {
                    LLog.d(TAG, "PhoneVerifiedSucc Result fail. code = $code, msg = $msg")
                }
            }
        })
    }

    private fun handleIdentitySuccess() {
        if (!fromPass) {
            Observables.getPublic().notifyObservers(8)
        }
        ComplianceServiceFactory.getInstance().triggerHeartBeat()
        finish()
    }

    @SuppressLint("CheckResult")
    private fun reportShowVerifyPhonePage() {
        // The impression is reported only when SDKConfig.isVietnam is true.
        if (!SDKConfig.isVietnam) return
        FunnelTrace.newCrossMarketAction("realname_funnel", "show_verifyphone_page").setSuccess().report()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any destroy without a successful result sends command 3 with false, the quick login type
        // and code 30990002, unless from_pass was set.
        if (!fromPass) {
            if (!verified) {
                Observables.getPublic().notifyCmd(
                    3,
                    false,
                    LoginType.TYPE_QUICK_LOGIN,
                    30990002
                )
            }
        }
    }

    // Back navigation is disabled on this page
    override fun onBackPressed() {}
}
