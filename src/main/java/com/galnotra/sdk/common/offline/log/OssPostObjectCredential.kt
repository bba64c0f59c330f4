/*
 * Holds the five fields of an upload credential; isComplete is true only when every field is
 * non-null and non-empty.
 */
package com.galnotra.sdk.common.offline.log

data class OssPostObjectCredential(
    val uploadHost: String?,
    val objectKey: String?,
    val policy: String?,
    val ossAccessKeyId: String?,
    val signature: String?
) {
    val isComplete: Boolean
        get() = listOf(uploadHost, objectKey, policy, ossAccessKeyId, signature)
            .all { !it.isNullOrEmpty() }
}
