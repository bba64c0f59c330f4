/*
 * Holds the SLS project, endpoint and key material for diagnosis, plus a security token and
 * ordered extension fields that are internal to the module. addExt skips null or blank keys and
 * overwrites duplicate keys.
 */
package com.galnotra.sdk.llhdiagnosis

/**
 * 密钥信息 bean 类
 */
data class LLHDiagnosisCredential(
    val project: String,
    val secretKey: String,
    val endPoint: String,
    val accessKeyId: String,
    val accessKeySecret: String
) {
    /**
     * 扩展字段
     */
    internal val extension = LinkedHashMap<String, String?>()

    /**
     * 安全 Token
     */
    internal var securityToken = ""

    /**
     * 添加自定义的业务扩展字段
     */
    fun addExt(key: String?, value: String?) {
        if (key.isNullOrBlank()) return
        extension[key] = value
    }
}
