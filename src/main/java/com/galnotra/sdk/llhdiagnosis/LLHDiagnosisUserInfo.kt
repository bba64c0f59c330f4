/*
 * User identity for diagnosis data, with insertion-ordered extra fields.
 */
package com.galnotra.sdk.llhdiagnosis

/**
 * 诊断上报附带的用户信息
 */
class LLHDiagnosisUserInfo() {

    constructor(uid: String, channel: String) : this() {
        this.uid = uid
        this.channel = channel
    }

    var uid: String = ""

    var channel: String = ""

    /**
     * 扩展字段
     */
    val ext = LinkedHashMap<String, String>()

    /**
     * 添加扩展字段，空 key 忽略
     */
    fun addExt(key: String?, value: String?) {
        if (key.isNullOrBlank()) return
        // Null values become empty strings. A repeated key overwrites its value but keeps its
        // original position.
        ext[key] = value ?: ""
    }
}
