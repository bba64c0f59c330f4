package com.galnotra.sdk.core.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Report config of one attribution channel (ad_channel section): whether it may report.
 */
data class ReportAdChannel(
    @SerializedName("enable_report") val enableReport: Boolean = true
) : Serializable
