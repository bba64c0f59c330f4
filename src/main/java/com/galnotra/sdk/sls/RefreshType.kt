package com.galnotra.sdk.sls

/**
 * SLS 凭证刷新的原因
 */
enum class RefreshType {
    /** 定时主动刷新 */
    ACTIVE_REFRESH,
    /** 上报失败（凭证过期或无效）后被动刷新 */
    PASSIVE_REFRESH,
}
