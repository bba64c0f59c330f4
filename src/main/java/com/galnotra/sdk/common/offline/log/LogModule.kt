package com.galnotra.sdk.common.offline.log

/**
 * value is a separate string from the enum name, e.g. GAME_PARTNER carries "GamePartner".
 */
enum class LogModule(val value: String) {
    /** 初始化模块 */
    INITIALIZATION("Initialization"),
    /** 合规模块 */
    COMPLIANCE("Compliance"),
    /** 账号模块 */
    ACCOUNT("Account"),
    /** 支付模块 */
    PAYMENT("Payment"),
    /** 日志模块 */
    LOG("Log"),
    /** 渠道模块 */
    GAME_PARTNER("GamePartner"),
    /** 客服模块 */
    CUSTOMER("Customer"),
    /** 生命周期 */
    LIFECYCLE("Lifecycle"),
    /** 网络 */
    NETWORK("Network"),
    /** SDK 基础 */
    SDK("SDK")
}
