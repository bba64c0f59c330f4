/*
 * Settles the user-agreement step without any UI. It reads the stored agreement status and returns
 * it as-is once the SDK lifecycle is at or beyond AgreementConfirmed. If the lifecycle is below
 * that and the status is accepted, it records the status as AgreementConfirmed inside a lifecycle
 * transaction; otherwise it fails.
 */
package com.galnotra.sdk.bloc

import android.app.Activity
import android.content.Context
import com.galnotra.sdk.compliance.useragreement.UserAgreementServiceFactory
import com.galnotra.sdk.compliance.useragreement.UserAgreementStatus
import com.galnotra.sdk.compliance.useragreement.checkAgreementStatus
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleNotifier

/**
 * @suppress
 */
internal class AgreementStatusRollBLoC(
    private val context: Context,
    private val sdkLifecycle: SDKLifecycleNotifier
) : AgreementBLoC() {

    private val TAG = "UIAgreementBLoC"

    override suspend fun invokeAgreement(
        activity: Activity?,
        onStatusChecked: () -> Unit
    ): Result<UserAgreementStatus> {
        val userAgreementService = UserAgreementServiceFactory.getInstance()
        val status = userAgreementService.checkAgreementStatus(context)
        // The status is read before this check, so the already-confirmed path still returns a
        // freshly read status.
        if (sdkLifecycle.lifecycleState >= SDKLifecycle.State.AgreementConfirmed) {
            return Result.success(status)
        }

        if (status.isAccepted) {
            // The accepted status is committed as the confirmed lifecycle state
            return sdkLifecycle.runTransaction { transaction ->
                transaction.setCurrentStateAsync(SDKLifecycle.State.AgreementConfirmed, activity)
                // The status is the lambda's value, and the result of runTransaction is returned
                // unchanged.
                status
            }
        }

        // This is reached only when the lifecycle is below AgreementConfirmed and the status is
        // not accepted; no state is changed, so a later call checks again.
        val errorMessage = "Agreement not accepted!"
        return Result.failure(IllegalStateException(errorMessage))
    }
}
