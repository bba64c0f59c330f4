package com.galnotra.sdk.bloc

import android.app.Activity
import com.galnotra.sdk.compliance.useragreement.UserAgreementStatus

/**
 * 初始化中的用户协议步骤
 *
 * @suppress
 */
abstract class AgreementBLoC {

    /**
     * 检查（必要时展示）用户协议，[onStatusChecked] 在状态查询完成后调用
     */
    abstract suspend fun invokeAgreement(
        activity: Activity?,
        onStatusChecked: () -> Unit
    ): Result<UserAgreementStatus>
}
