package com.galnotra.sdk.common.offline.log

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.lifecycle.SDKLifecycle
import com.galnotra.sdk.lifecycle.SDKLifecycleInterceptor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * Lifecycle interceptor that uploads client logs once
 * [SDKLifecycle.State.AgreementConfirmed] is reached.
 *
 * Decision is driven by the recorded candidate's `create_time`, compared
 * against the last uploaded create_time persisted in [ClientLogCollectStore]:
 * - create_time changed   -> collect
 * - create_time unchanged -> skip
 * - credential expired / fields missing -> skip, no upload
 *
 * Zips are generated only after a decision to collect and uploaded via
 * Form Post; stale client-log zips in the same directory are swept first.
 */
class ClientLogCollectInterceptor : SDKLifecycleInterceptor {

    companion object {
        private const val TAG = "ClientLogCollector"
        private const val ZIP_NAME_PREFIX = "client_log_collect_"
    }

    override val priority: Int = SDKLifecycleInterceptor.Priority_Low

    override val observeStates: Array<SDKLifecycle.State>
        get() = arrayOf(SDKLifecycle.State.AgreementConfirmed)

    override fun onStateChanged(data: SDKLifecycleInterceptor.StateChangeData, sdkLifecycle: SDKLifecycle) {
        when (data.newState) {
            SDKLifecycle.State.AgreementConfirmed -> {
                // Any throwable is swallowed so collection errors never escape into lifecycle
                // dispatch.
                try {
                    handleAgreementConfirmed(sdkLifecycle)
                } catch (e: Throwable) {
                    LLog.w(TAG, "onAgreementConfirmed collect error", e)
                }
            }

            else -> Unit
        }
    }

    private fun handleAgreementConfirmed(sdkLifecycle: SDKLifecycle) {
        // The candidate is not cleared after use. A later AgreementConfirmed in the same process
        // re-checks it, and once an upload has succeeded the baseline match skips it.
        val candidate = ClientLogCollectStore.recorded ?: return
        val createTime = candidate.createTime
        if (createTime.isNullOrEmpty()) return // no timestamp -> nothing to judge

        // Dirty-data guard: stale or field-incomplete credentials are skipped
        // WITHOUT any upload and WITHOUT advancing the baseline.
        if (!candidate.hasRequiredUploadFields() || candidate.isExpired(nowSeconds())) {
            LLog.i(TAG, "skip: credential expired / missing fields")
            ClientLogCollectStore.lastStatusForDebug = "跳过：凭证过期/字段缺失"
            return
        }

        // A null baseline (nothing uploaded yet) never equals the non-empty createTime, so the
        // first valid candidate is always collected.
        val baseline = ClientLogCollectStore.getBaseline()
        if (baseline == createTime) {
            LLog.i(TAG, "skip: create_time unchanged")
            ClientLogCollectStore.lastStatusForDebug = "跳过：create_time 未变化"
            return
        }

        startUpload(candidate, sdkLifecycle)
    }

    private fun startUpload(info: ClientLogCollectInfo, sdkLifecycle: SDKLifecycle) {
        LLog.i(TAG, "start collect createTime=${info.createTime}")
        ClientLogCollectStore.lastStatusForDebug = "采集已触发"
        // The upload runs off the caller on the IO dispatcher, so this returns before zipping
        // finishes. The baseline advances only in onSuccess, so a failed or cancelled run leaves
        // the same create_time eligible on the next AgreementConfirmed.
        sdkLifecycle.lifecycleScope.launch(Dispatchers.IO) {
            val context = SDKConfig.context
            if (context == null) {
                LLog.w(TAG, "upload result=fail (no context)")
                ClientLogCollectStore.lastStatusForDebug = "上传失败"
                return@launch
            }

            var zipFile: File? = null
            try {
                val adapter = XLogFactory.instance
                adapter.flush()
                val zip = adapter.zipLog(context, buildZipFileName())
                if (zip == null) {
                    LLog.w(TAG, "upload result=fail (zip null)")
                    ClientLogCollectStore.lastStatusForDebug = "上传失败"
                    return@launch
                }
                // This is set only once a zip exists, so the catch block deletes something only
                // when a file was produced.
                zipFile = zip

                // This runs only after a zip exists. It removes prefixed zips left over from
                // earlier runs and keeps the current one by name.
                cleanupStaleClientLogZips(zip) // sweep older client-log zips

                // A null uploadKeyPrefix falls back to the bare zip name as the object key.
                val credential = OssPostObjectCredential(
                    uploadHost = info.uploadHost,
                    objectKey = (info.uploadKeyPrefix ?: "") + zip.name,
                    policy = info.uploadPolicy,
                    ossAccessKeyId = info.ossAccessKeyId,
                    signature = info.uploadSignature
                )

                adapter.uploadZipLogByForm(
                    context,
                    credential,
                    zip,
                    object : XLogUploadCallback {
                        override fun onSuccess() {
                            LLog.i(TAG, "upload result=success")
                            ClientLogCollectStore.lastStatusForDebug = "上传成功"
                            ClientLogCollectStore.updateBaseline(info.createTime)
                            // Uploaded zips are not retained.
                            zip.delete()
                        }

                        override fun onFail(throwable: Throwable) {
                            LLog.w(TAG, "upload result=fail", throwable)
                            ClientLogCollectStore.lastStatusForDebug = "上传失败"
                            // Baseline stays unchanged.
                            zip.delete()
                        }
                    }
                )
            } catch (e: Throwable) {
                LLog.w(TAG, "upload result=fail (exception)", e)
                ClientLogCollectStore.lastStatusForDebug = "上传失败"
                zipFile?.delete() // never retain files after any failure path
            }
        }
    }

    /** Delete client-log zips in the same directory other than [current]. */
    private fun cleanupStaleClientLogZips(current: File) {
        try {
            current.parentFile?.listFiles()?.forEach { file ->
                if (file.name != current.name && file.name.startsWith(ZIP_NAME_PREFIX)) {
                    file.delete()
                }
            }
        } catch (e: Throwable) {
            LLog.w(TAG, "cleanup stale zips error", e)
        }
    }

    /**
     * Epoch seconds, e.g. 1700000000123 ms gives "client_log_collect_1700000000". Two runs in the
     * same second get the same name. The prefix must match the one cleanup looks for.
     */
    private fun buildZipFileName(): String = "$ZIP_NAME_PREFIX${System.currentTimeMillis() / 1000}"

    /**
     * Seconds, to match expireTime. isExpired treats equality as expired.
     */
    private fun nowSeconds(): Long = System.currentTimeMillis() / 1000
}
