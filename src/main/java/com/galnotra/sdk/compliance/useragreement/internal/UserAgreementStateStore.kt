/*
 * Stores one acceptance record per agreement id in a KVStorage file, with each id owning four keys
 * built from the suffixes. setUserAccepted writes all four in one commit. isNewVersion and
 * didUserAccept read back the version and accept flag, using Long.MIN_VALUE as the missing-version
 * default, so any real version of an unseen id counts as new.
 */
package com.galnotra.sdk.compliance.useragreement.internal

import android.content.Context

import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.KVStorage

/**
 * 协议同意状态存储
 */
object UserAgreementStateStore {

    private val context: Context?
        get() = SDKConfig.getContext()

    private val storage: KVStorage by lazy { KVStorage("user_agreement.state") }

    private const val SUFFIX_VERSION = ".version"
    private const val SUFFIX_ACCEPT = ".accept"
    private const val SUFFIX_TIMESTAMP = ".timestamp"
    private const val SUFFIX_SDK_VERSION = ".sdk_version"

    fun hasAnyRecord(): Boolean {
        return storage.all.isNotEmpty()
    }

    fun hasAnyAcceptRecord(): Boolean {
        val all = storage.all
        if (all.isEmpty()) {
            return false
        }

        // Only keys ending in .accept whose value is the Boolean true count; a non-Boolean value
        // counts as false.
        return all.any { entry ->
            entry.key.endsWith(SUFFIX_ACCEPT) && (entry.value as? Boolean) ?: false
        }
    }

    fun isNewVersion(id: String, version: Long): Boolean {
        return storage.getLong("${id}${SUFFIX_VERSION}", Long.MIN_VALUE) < version
    }

    fun didUserAccept(id: String, version: Long): Boolean {
        val localVersion = storage.getLong("${id}${SUFFIX_VERSION}", Long.MIN_VALUE)
        val accepted = storage.getBoolean("${id}${SUFFIX_ACCEPT}", false)
        // For example, stored version 3 and accepted gives true when asking about version 2 and
        // false for version 4.
        return localVersion >= version && accepted
    }

    fun setUserAccepted(id: String, version: Long, accepted: Boolean) {
        // The accept flag is written even when false, so hasAnyRecord turns true after a refusal
        // while hasAnyAcceptRecord stays false.
        storage.edit()
            .putBoolean("${id}${SUFFIX_ACCEPT}", accepted)
            .putLong("${id}${SUFFIX_VERSION}", version)
            .putLong("${id}${SUFFIX_TIMESTAMP}", System.currentTimeMillis())
            .putString(
                "${id}${SUFFIX_SDK_VERSION}",
                AndroidResConfig.getConfigValue(SDKConfig.getContext(), "lilith_sdk_version_name", String::class.java, null)
            )
            .commit()
    }

}
