/*
 * Bridges SLS token refresh callbacks into the diagnosis module: a requested refresh does nothing
 * here, and a successful refresh hands the callback info and the agree flag to
 * LLHNetworkDiagnosis.refreshCredentials.
 */
package com.galnotra.sdk.llhdiagnosis

import com.galnotra.sdk.base.sls.SlsTokenService
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.sls.RefreshType
import com.galnotra.sdk.sls.SLSCallbackInfo

/**
 * SLS动态秘钥刷新回调接口实现
 */
class DiagnosisSlsTokenServiceImpl : SlsTokenService {

    private val TAG: String = "SlsTokenApi_Ipa"

    override fun requestSlsToken(refreshType: RefreshType) {
        // 空实现
    }

    override fun refreshSlsToken(info: SLSCallbackInfo, success: Boolean, agree: Boolean) {
        LLog.d(TAG, "refreshSlsToken: $success, $agree")
        // A failed refresh is only logged, and nothing is forwarded.
        if (success) {
            LLHNetworkDiagnosis.refreshCredentials(info, agree)
        }
    }

}
