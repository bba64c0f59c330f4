/*
 * Lists the supported channels, each paired with the lowercase string that names it, and maps such
 * a string back to its constant.
 */
package com.galnotra.sdk.base.channel

/**
 * 定义渠道类型
 */
enum class ChannelType(val channelName: String) {
    OPPO("oppo"),
    VIVO("vivo"),
    MI("mi"),
    HONOR("honor"),

    /**
     * 融合SDK
     */
    UNI_MI("uni_mi"),
    UNI_OPPO("uni_oppo"),
    UNI_VIVO("uni_vivo"),
    UNI_HONOR("uni_honor"),
    UNI_HUAWEI("uni_huawei"),
    UNI_TAPTAP("uni_taptap");

    companion object {
        /**
         * Matches name exactly against each channelName, so a different case, an unknown string or
         * null all give null; e.g. "uni_mi" gives UNI_MI but "MI" gives null.
         */
        fun fromType(name: String?): ChannelType? {
            return when (name) {
                OPPO.channelName -> OPPO
                VIVO.channelName -> VIVO
                MI.channelName -> MI
                HONOR.channelName -> HONOR
                UNI_MI.channelName -> UNI_MI
                UNI_OPPO.channelName -> UNI_OPPO
                UNI_VIVO.channelName -> UNI_VIVO
                UNI_HUAWEI.channelName -> UNI_HUAWEI
                UNI_HONOR.channelName -> UNI_HONOR
                UNI_TAPTAP.channelName -> UNI_TAPTAP
                else -> null
            }
        }
    }
}
