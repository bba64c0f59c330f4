/*
 * Mutable diagnosis settings plus optional user info; debuggable also defaults to false.
 */
package com.galnotra.sdk.llhdiagnosis

/**
 * 诊断功能开关；网络诊断默认开启，卡顿检测与崩溃采集默认关闭
 */
class LLHDiagnosisConfiguration(var userInfo: LLHDiagnosisUserInfo?) {
    var networkDiagnosis: Boolean? = true
    var blockDetection: Boolean? = false
    var crashReporter: Boolean? = false
    var debuggable: Boolean? = false
}
