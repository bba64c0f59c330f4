/*
 * Runs the user-agreement step with UI. Once the lifecycle has reached AgreementConfirmed, it
 * calls onStatusChecked and returns the stored status. Otherwise it opens a lifecycle transaction
 * that checks for Configured and moves to AgreementConfirming. It then confirms at once for an
 * accepted status, or shows ProtocolUI and confirms only if that result is accepted.
 * onStatusChecked is called before any protocol UI appears.
 */
package com.galnotra.sdk.bloc

import android.app.Activity
import android.content.Context
import com.galnotra.sdk.compliance.useragreement.ProtocolUI
import com.galnotra.sdk.compliance.useragreement.UserAgreementServiceFactory
import com.galnotra.sdk.compliance.useragreement.UserAgreementStatus
import com.galnotra.sdk.compliance.useragreement.checkAgreementStatus
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleNotifier

/**
 * @suppress
 */
internal class UIAgreementBLoC(
    private val context: Context,
    private val sdkLifecycle: SDKLifecycleNotifier
) : AgreementBLoC() {

    private val TAG = "UIAgreementBLoC"

    override suspend fun invokeAgreement(
        activity: Activity?,
        onStatusChecked: () -> Unit
    ): Result<UserAgreementStatus> {
        if (sdkLifecycle.lifecycleState >= SDKLifecycle.State.AgreementConfirmed) {
            //已确认过本次版本的协议信息，直接返回成功
            onStatusChecked()
            val userAgreementService = UserAgreementServiceFactory.getInstance()
            return Result.success(userAgreementService.checkAgreementStatus(context))
        }

        return sdkLifecycle.runTransaction { transaction ->

            transaction.checkState(SDKLifecycle.State.Configured, "SDK not configured.")

            // AgreementConfirming is set before the status is read, and nothing here moves the
            // state on if the user declines.
            transaction.setCurrentStateAsync(SDKLifecycle.State.AgreementConfirming)

            val userAgreementService = UserAgreementServiceFactory.getInstance()
            val status = userAgreementService.checkAgreementStatus(context)

            //优先判断是否已经confirmed
            if (status.isAccepted) {
                transaction.setCurrentStateAsync(SDKLifecycle.State.AgreementConfirmed, activity)

                onStatusChecked()
                //此处isAccepted为true
                return@runTransaction status
            }

            onStatusChecked()
            // This is reached only for a status that is not yet accepted; showResult, accepted or
            // not, becomes the value of the transaction.
            val showResult = ProtocolUI.showProtocolIfNeeded(context, status)
            if (showResult.isAccepted) {
                // As on the accepted path above, activity is passed only with the
                // AgreementConfirmed transition.
                transaction.setCurrentStateAsync(SDKLifecycle.State.AgreementConfirmed, activity)
            }

            showResult
        }
    }
}
