package com.galnotra.sdk.common.offline.log

import com.google.gson.annotations.SerializedName

/**
 * Parsed metadata for client-log collection.
 *
 * Upload fields describe the form-post credential; [createTime] is the
 * marker used to suppress duplicate collection.
 */
internal data class ClientLogCollectInfo(
    @SerializedName("upload_host") val uploadHost: String?,
    @SerializedName("upload_policy") val uploadPolicy: String?,
    @SerializedName("upload_signature") val uploadSignature: String?,
    @SerializedName("oss_access_key_id") val ossAccessKeyId: String?,
    @SerializedName("upload_key_prefix") val uploadKeyPrefix: String?,
    @SerializedName("expire_time") val expireTime: Long?,
    @SerializedName("create_time") val createTime: String?
) {

    /** True when every field required to sign + POST the object is present. */
    fun hasRequiredUploadFields(): Boolean =
        !uploadHost.isNullOrEmpty() &&
            !uploadPolicy.isNullOrEmpty() &&
            !uploadSignature.isNullOrEmpty() &&
            !ossAccessKeyId.isNullOrEmpty() &&
            !createTime.isNullOrEmpty()

    /** True when the credential has expired; missing [expireTime] is treated as expired. */
    fun isExpired(nowSeconds: Long): Boolean =
        expireTime?.let { it <= nowSeconds } ?: true
}
