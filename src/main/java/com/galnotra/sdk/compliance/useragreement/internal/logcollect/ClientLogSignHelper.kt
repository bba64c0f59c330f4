/*
 * Builds a JSON string from whitelisted app fields plus a seconds timestamp and a production flag,
 * passes it to LLHCrypto.generateCryptoSignature, and hands back the timestamp together with the
 * signature. signOrNull is the only entry point: it calls buildSignInputJson, and it turns every
 * failure into a logged warning and a null result, including one forced through forceFailForTest.
 */
package com.galnotra.sdk.compliance.useragreement.internal.logcollect

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.crypto.LLHCrypto
import com.galnotra.sdk.common.util.LLog
import org.json.JSONObject

/**
 * 客户端日志采集签名辅助
 *
 * 职责：
 * 1) 构造待签名 JSON（白名单字段 + sdk_timestamp + is_prod）
 * 2) 调用 [LLHCrypto.generateCryptoSignature] 进行签名
 * 3) 失败时吞异常、告警后返回 null，调用方应降级为基础请求
 */
object ClientLogSignHelper {

    private const val TAG = "ClientLogCollector"

    // ---------- 待签名 JSON 的字段集合（顺序固定）----------
    private const val KEY_TIMESTAMP = "sdk_timestamp"
    private const val KEY_IS_PROD = "is_prod"

    /** 业务基础字段白名单顺序 */
    private val SIGN_FIELD_WHITELIST = listOf(
        "app_id", "app_version", "install_id", "os_type", "pack_name", "sdk_version"
    )

    /**
     * 测试钩子：为 true 时无条件返回 null，用于强制触发"签名失败→基础请求"路径。
     * 正式逻辑保持 false。
     */
    @JvmStatic
    var forceFailForTest: Boolean = false

    /**
     * 生成签名元组。失败/签名结果不可用时返回 null（调用方走降级基础请求）。
     *
     * @param verifyFields key 是字段名（如 app_id/app_version/install_id/os_type/pack_name/sdk_version），value 是实际值
     * @return Pair(timestamp, signature)；失败返回 null
     */
    fun signOrNull(verifyFields: Map<String, String>): Pair<Long, String>? {
        return try {
            if (forceFailForTest) {
                LLog.w(TAG, "sign failed, fallback base request (forced)")
                return null
            }
            // The value is in seconds, not milliseconds, so 5_999 ms becomes 5. The same value
            // goes into the signed JSON and back to the caller, so both see one timestamp.
            val timestamp = System.currentTimeMillis() / 1000
            val signInputJson = buildSignInputJson(verifyFields, timestamp)
            val result = LLHCrypto.generateCryptoSignature(signInputJson)
            val signature = result?.signature
            // A null result makes code null, so it fails this test, and so does code 0 with an
            // empty signature; the warning then logs code=null or the real code.
            if (result?.code == 0 && !signature.isNullOrEmpty()) {
                Pair(timestamp, signature)
            } else {
                LLog.w(TAG, "sign failed, fallback base request: code=${result?.code}, msg=${result?.msg}")
                null
            }
        } catch (t: Throwable) {
            // 任何异常都吞掉，走降级路径
            LLog.w(TAG, "sign failed, fallback base request (exception)", t)
            null
        }
    }

    /**
     * 构造待签名 JSON：白名单中非空的字段 + sdk_timestamp + is_prod
     */
    private fun buildSignInputJson(fields: Map<String, String>, timestamp: Long): String {
        val json = JSONObject()
        for (name in SIGN_FIELD_WHITELIST) {
            val v = fields[name]
            if (!v.isNullOrEmpty()) {
                json.put(name, v)
            }
        }
        json.put(KEY_TIMESTAMP, timestamp)
        json.put(KEY_IS_PROD, !SDKConfig.isDebug)
        return json.toString()
    }
}
