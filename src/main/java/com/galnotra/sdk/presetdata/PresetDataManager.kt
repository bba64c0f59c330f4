/*
 * Stores one immutable map per type; keys are only ever added or overwritten, never cleared.
 */
package com.galnotra.sdk.presetdata

import java.util.concurrent.ConcurrentHashMap

/**
 * 按类型保存游戏预置的参数，发送对应请求时合并进去。后设置的同名键覆盖先前的值。
 */
object PresetDataManager {

    private val presetData = ConcurrentHashMap<LLHLogPresetDataType, Map<String, String>>()

    @JvmStatic
    fun setPresetData(type: LLHLogPresetDataType, data: Map<String, String>?) {
        if (data.isNullOrEmpty()) {
            return
        }
        // compute runs atomically per key, so concurrent setters keep each other's keys; {a=1,b=2}
        // then {b=3} leaves {a=1,b=3}.
        presetData.compute(type) { _, old -> (old ?: emptyMap()) + data }
    }

    /**
     * 返回一份拷贝；没有预置参数时返回空表
     */
    @JvmStatic
    fun getPresetData(type: LLHLogPresetDataType): Map<String, String> {
        return HashMap(presetData[type] ?: emptyMap())
    }
}
