/*
 * Fetches the user agreement info on a background executor and caches its id, version and URLs. It
 * then decides the accept status from the stored accept records and reports it to the callback.
 * getUserAgreement returns the cached agreement, which stays null until a check has completed.
 * setAgreementStatus stores the user's choice under the cached id and version and sends a
 * broadcast. A check should therefore finish before setAgreementStatus is called, or the record
 * goes under an empty id and version 0.
 */
package com.galnotra.sdk.compliance.useragreement

import android.content.Context

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.common.offline.log.ClientLogCollectStore
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.compliance.useragreement.internal.ProtocolUtil
import com.galnotra.sdk.compliance.useragreement.internal.UserAgreementHandler
import com.galnotra.sdk.compliance.useragreement.internal.UserAgreementInfo
import com.galnotra.sdk.compliance.useragreement.internal.UserAgreementStateStore
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.onMainThread

object UserAgreementServiceImpl : UserAgreementService {

    private const val TAG = "UserAgreementServiceImpl"

    /**
     * These three fields are written in the fetch callback and read by getUserAgreement and
     * setAgreementStatus from other threads.
     */
    @Volatile
    private var currentId: String? = null
    @Volatile
    private var currentVersion: Long = 0
    @Volatile
    private var currentUserAgreement: UserAgreement? = null

    override fun checkAgreementStatusAsync(
        context: Context,
        _callback: ResultCallback<UserAgreementStatus, Unit>
    ): Task {
        LLog.d(TAG, "checkAgreementStatusAsync: ")
        val callback = _callback.onMainThread()
        // Returns before the fetch runs; the status reaches the caller only through the callback.
        ThreadManager.getInstance().shortTaskExecutor.execute {
            getAgreementAndCheckStatus(callback)
        }
        return EmptyTask
    }

    private fun getAgreementAndCheckStatus(callback: ResultCallback<UserAgreementStatus, Unit>) {
        UserAgreementHandler().getUserAgreement { result ->
            LLog.i(TAG, "getUserAgreement: $result")
            // isEEA changes only on success; after a failed fetch the earlier value stays.
            if (result is CallResult.Success) SDKConfig.isEEA = result.data.isEEA
            // A failed fetch gives null info, so the id is null and the version is 0, and
            // checkAgreementStatus takes its fallback branch.
            val info = if (result is CallResult.Success) result.data else null
            val id = info?.id
            val version = info?.version ?: 0L

            currentId = id
            currentVersion = version
            // When the fetch failed, the URLs come from SDKConfig.configParams instead.
            currentUserAgreement = if (info == null) {
                getUserAgreementFromParkway()
            } else {
                getUserAgreementFromInfo(info)
            }

            val status = checkAgreementStatus(id, version)

            // An error while recording log upload info is logged and dropped, so the callback
            // still runs.
            runCatching {
                ClientLogCollectStore.record(info?.clientLogUploadInfo)
            }.onFailure { e ->
                LLog.w(TAG, "client log collect record error", e)
            }

            // Success is reported even after a failed fetch; the failure shows only through the
            // fallback status.
            callback.onComplete(CallResult.Success(status))
        }
    }

    private fun checkAgreementStatus(id: String?, version: Long): UserAgreementStatus {
        // Without an id, any stored accept record means accepted; with none,
        // ProtocolUtil.isShouldShowProtocolView with the current version decides.
        if (id == null) {
            val status = if (!UserAgreementStateStore.hasAnyAcceptRecord()) {
                if (ProtocolUtil.isShouldShowProtocolView(version)) {
                    UserAgreementStatus.notAccepted()
                } else {
                    UserAgreementStatus.accepted()
                }
            } else {
                UserAgreementStatus.accepted()
            }
            LLog.d(TAG, "fallback to parkway protocol, status: $status")
            return status
        }
        // With records present, an accepted record for this exact id and version wins; otherwise a
        // newer version gives versionUpdated and anything else gives notAccepted.
        if (UserAgreementStateStore.hasAnyRecord()) {
            if (UserAgreementStateStore.didUserAccept(id, version)) {
                return UserAgreementStatus.accepted()
            } else {
                if (UserAgreementStateStore.isNewVersion(id, version)) {
                    return UserAgreementStatus.versionUpdated()
                }
                return UserAgreementStatus.notAccepted()
            }
        } else {
            // With no records, a legacy acceptance is copied into a record for this id and
            // version, so later checks take the record branch above.
            val shouldShowProtocolView = ProtocolUtil.isShouldShowProtocolView(version)
            LLog.d(TAG, "no new record, check legacy accept flag: ${!shouldShowProtocolView}")
            if (!shouldShowProtocolView) {
                UserAgreementStateStore.setUserAccepted(id, version, true)
            }
            return if (!shouldShowProtocolView) {
                UserAgreementStatus.accepted()
            } else {
                UserAgreementStatus.notAccepted()
            }
        }
    }

    private fun getUserAgreementFromInfo(info: UserAgreementInfo): UserAgreement {
        // A missing key gives null, but a value that is not a String throws ClassCastException at
        // its cast.
        return UserAgreement.create(
            info.urls["privacy_url"] as String?,
            info.urls["term_url"] as String?,
            info.urls["user_rule_url"] as String?,
            info.urls["childsafety_url"] as String?,
            info.urls["personal_info_url"] as String?,
            info.urls["third_share_info_url"] as String?,
            info.urls["privacy_outline_url"] as String?,
        )
    }

    private fun getUserAgreementFromParkway(): UserAgreement {
        val params = SDKConfig.configParams
        return UserAgreement.create(
            params.privacyUrl,
            params.termUrl,
            params.userRuleUrl,
            params.childrenSafetyUrl,
            params.personalInfoUrl,
            params.thirdShareInfoUrl,
            params.privacyOutlineUrl
                )
    }

    /**
     * This is null until the first check's callback has run; after that it is the agreement from
     * the latest check.
     */
    override fun getUserAgreement(): UserAgreement? {
        LLog.d(TAG, "getUserAgreement: ")
        return currentUserAgreement
    }

    override fun setAgreementStatus(context: Context, status: UserAgreementStatus) {
        LLog.d(TAG, "setAgreementStatus: $status")
        val isAccepted = status.isAccepted
        // The status is recorded under the id and version of the last check. Before any check these
        // are null and 0, and the record goes under the empty id that a fallback check also uses.
        UserAgreementStateStore.setUserAccepted(currentId.orEmpty(), currentVersion, isAccepted)
        // The broadcast matches the stored value: a confirm broadcast when accepted, a no-agree
        // broadcast otherwise.
        if (isAccepted) {
            ProtocolUtil.sendUserConfirmBroadcast(context)
        } else {
            ProtocolUtil.sendUserNoAgreeBroadcast(context)
        }
    }
}
