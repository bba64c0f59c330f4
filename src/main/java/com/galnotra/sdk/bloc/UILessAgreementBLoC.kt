/*
 * Agreement step that only asks the agreement service for the current status and returns it in a
 * Result, without showing any agreement screen.
 */
package com.galnotra.sdk.bloc

import android.app.Activity
import android.app.Application
import com.galnotra.sdk.compliance.useragreement.UserAgreementServiceFactory
import com.galnotra.sdk.compliance.useragreement.UserAgreementStatus
import com.galnotra.sdk.compliance.useragreement.checkAgreementStatus

/**
 * 无UI模式：只查询协议状态并交给游戏处理，不展示协议界面。
 * 游戏记录用户的选择后通过 initAfterAgreementAgreed 进入 AgreementConfirmed。
 *
 * @suppress
 */
internal class UILessAgreementBLoC(
    private val application: Application
) : AgreementBLoC() {

    override suspend fun invokeAgreement(
        activity: Activity?,
        onStatusChecked: () -> Unit
    ): Result<UserAgreementStatus> {
        return runCatching {
            UserAgreementServiceFactory.getInstance().checkAgreementStatus(application)
        }.also {
            onStatusChecked()
        }
    }
}
