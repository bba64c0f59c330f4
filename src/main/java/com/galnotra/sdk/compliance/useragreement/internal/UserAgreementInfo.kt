/*
 * Holds the agreement payload that Gson deserializes. The nullable backing fields are read through
 * getters that replace missing JSON values with defaults: an empty id, version 0, an empty URL map
 * and false for isEEA. clientLogUploadInfo stays nullable.
 */
package com.galnotra.sdk.compliance.useragreement.internal

import com.google.gson.annotations.SerializedName
import com.galnotra.sdk.common.offline.log.ClientLogCollectInfo

internal data class UserAgreementInfo(
    @SerializedName("eula_id")
    private val _id: String?,

    @SerializedName("eula_version")
    private val _version: Long?,

    @SerializedName("eula_url_info")
    private val _urls: Map<String, String>?,

    @SerializedName("is_eea")
    private val _isEEA: Boolean?,

    @SerializedName("client_log_upload_info")
    val clientLogUploadInfo: ClientLogCollectInfo?,
) {

    val id: String
        get() {
            return _id ?: ""
        }

    val version: Long
        get() {
            return _version ?: 0
        }

    val urls: Map<String, String>
        get() {
            return _urls ?: mapOf()
        }

    val isEEA: Boolean
        get() {
            return _isEEA ?: false
        }

}
