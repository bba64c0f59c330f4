package com.galnotra.sdk.llhdiagnosis

/**
 * 诊断结果回调：type 为诊断类型（ping / tcpping / mtr / dns / http / tag），result 为结果 JSON
 */
fun interface LLHNetworkDiagnosisCallback {
    fun onComplete(type: String, result: String)
}
