package com.galnotra.sdk.common.offline.log

import com.galnotra.sdk.common.util.KVStorage
import com.galnotra.sdk.common.util.LLog

/**
 * Process-scoped holder for client-log collection state.
 *
 * - [record]/[recorded] hold the collection metadata in memory for the current
 *   process; the interceptor consumes it once the agreement is confirmed.
 * - The baseline create_time persists via KVStorage so the same create_time
 *   does not trigger re-collection.
 */
internal object ClientLogCollectStore {

    private const val SP_NAME = "client_log_collect.state"
    private const val KEY_CREATE_TIME = "client_log_upload_create_time"
    private const val TAG = "ClientLogCollector"

    /**
     * Lazy, so storage is opened on first baseline access.
     */
    private val storage by lazy { KVStorage(SP_NAME) }

    /** Latest candidate recorded in this process, consumed at AgreementConfirmed. */
    @Volatile
    var recorded: ClientLogCollectInfo? = null
        private set

    /** Debug-only status text. */
    @Volatile
    var lastStatusForDebug: String = "未触发"

    /** Record the parsed collection metadata. */
    fun record(info: ClientLogCollectInfo?) {
        // A newer record replaces the older one. Recording null clears the candidate and leaves
        // the debug status unchanged.
        recorded = info
        LLog.i(TAG, "onResponse hasInfo=${info != null} createTime=${info?.createTime}")
        if (info != null) lastStatusForDebug = "已记录候选（待同意）"
    }

    /** Stored baseline create_time, or null when none was stored. */
    fun getBaseline(): String? = storage.getString(KEY_CREATE_TIME, null)

    /** Persist a new baseline (synchronous commit). */
    fun updateBaseline(createTime: String?) {
        // The commit is synchronous, so the new baseline is stored before onSuccess finishes.
        storage.edit().putString(KEY_CREATE_TIME, createTime).commit()
    }
}
