/*
 * Launches the user agreement screen with an implicit intent limited to this package, then
 * suspends until that screen reports the user's decision through public observable commands.
 * showProtocolIfNeeded returns at once for an accepted status; otherwise it turns the reason code
 * into a string extra, starts the screen and waits. showProtocolByUser only starts the screen and
 * does not wait.
 */
package com.galnotra.sdk.compliance.useragreement

import android.content.Context
import android.content.Intent

import com.galnotra.sdk.base.observer.BaseObserver
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.ContinuationOnce
import com.galnotra.sdk.core.async.GeneralException

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine

internal object ProtocolUI {
    private const val TAG = "ProtocolUI"

    suspend fun showProtocolIfNeeded(context: Context): UserAgreementStatus {
        // Gets the current status from the service first, then follows the same path as the
        // overload below.
        return showProtocolIfNeeded(context, UserAgreementServiceFactory.getInstance().checkAgreementStatus(context))
    }

    suspend fun showProtocolIfNeeded(context: Context, status: UserAgreementStatus): UserAgreementStatus {
        // An accepted status opens no screen and registers no observer.
        if (status.isAccepted) return status
        val result = showProtocol(
            context,
            reason =
                when (status.reason) {
                    2 -> "agreement_upgrade"
                    1 -> "user_no_agree"
                    else -> ""
                }
        )
        // A failed launch throws instead of waiting, because no screen would be there to send a
        // decision command.
        if (!result) throw IllegalStateException("showProtocolView error")
        // The returned status is the decision the screen reports, not the status passed in.
        return observeStatus()
    }

    fun showProtocolByUser(context: Context) {
        showProtocol(context, "user_check")
    }

    /**
     * Returns false instead of throwing when startActivity fails; FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity context start the screen.
     */
    private fun showProtocol(context: Context, reason: String?): Boolean {
        try {
            LLog.d(TAG, "showProtocolView")
            val intent = Intent("com.galnotra.sdk.action.user_agreement").apply {
                setPackage(context.packageName)
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("reason", reason)
            }
            context.startActivity(intent)
            return true
        } catch (e: Exception) {
            LLog.e(TAG, "showProtocolView error", e)
        }
        return false
    }

    // Waits for the protocol UI to report the user's decision
    private suspend fun observeStatus(): UserAgreementStatus {
        // Commands 29 and 23 resume with accepted and not-accepted, and 56 resumes with
        // GeneralException 30990002. Each of these first removes the observer; other commands are
        // ignored and the wait goes on.
        return suspendCancellableCoroutine { cont ->
            val contOnce = if (cont is ContinuationOnce<*>) cont as ContinuationOnce<UserAgreementStatus> else ContinuationOnce<UserAgreementStatus>(cont)
            val notifier = Observables.getPublic()
            val observer = object : BaseObserver() {
                override fun onUpdate(cmd: Int, extraData: Array<Any?>) {
                    when (cmd) {
                        29 -> {
                            notifier.deleteObserver(this)
                            contOnce.resume(UserAgreementStatus.accepted())
                        }
                        23 -> {
                            notifier.deleteObserver(this)
                            contOnce.resume(UserAgreementStatus.notAccepted())
                        }
                        56 -> {
                            notifier.deleteObserver(this)
                            contOnce.resumeWithException(GeneralException(30990002, "protocol ui exit exceptionally"))
                        }
                    }
                }
            }
            notifier.addObserver(observer)
            // Cancelling the coroutine removes the observer, so a cancelled wait leaves no
            // listener registered.
            cont.invokeOnCancellation {
                notifier.deleteObserver(observer)
            }
        }
    }

}
