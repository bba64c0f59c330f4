/*
 * Wraps one private SharedPreferences file chosen by name. Its typed getters fall back to the
 * caller's default, and writes go through the returned editor.
 */
package com.galnotra.sdk.common.util

import android.content.Context
import android.content.SharedPreferences
import com.galnotra.sdk.base.config.SDKConfig

/**
 * 以 [name] 命名的一份键值存储（SharedPreferences），打开于创建时
 */
class KVStorage(name: String) {

    /**
     * Resolved eagerly in the constructor, so creating a KVStorage before SDKConfig has a context
     * throws IllegalStateException.
     */
    private val sp: SharedPreferences =
        (SDKConfig.getContext() ?: throw IllegalStateException("KVStorage($name): no context"))
            .getSharedPreferences(name, Context.MODE_PRIVATE)

    val all: Map<String, *> get() = sp.all

    fun getString(key: String, defValue: String?): String? = sp.getString(key, defValue)

    fun getLong(key: String, defValue: Long): Long = sp.getLong(key, defValue)

    fun getBoolean(key: String, defValue: Boolean): Boolean = sp.getBoolean(key, defValue)

    /**
     * Changes take effect only after the caller calls apply or commit on the returned editor.
     */
    fun edit(): SharedPreferences.Editor = sp.edit()
}
