/*
 * Base class each ad channel extends. initBeforeAgreement runs before agreement and start after
 * it. Game activity events are forwarded, and events are routed to report or reportWithRevenue.
 */
package com.galnotra.sdk.adkit.api

import android.app.Activity
import android.content.Intent
import com.galnotra.sdk.adkit.model.AdUserInfo
import com.galnotra.sdk.context.SDKContext

/**
 * 一个广告渠道的上报实现，由 AdPluginManager 以渠道名（[reportType]）反射创建
 */
abstract class BaseAdStrategy(val reportType: String) {

    /**
     * 为 true 时渠道自己控制开关，服务器关闭该渠道时仍保持运行
     */
    open val switchControlBySelf: Boolean = false

    /**
     * 用户同意协议前的准备（不得采集设备信息）
     */
    open fun initBeforeAgreement(sdkContext: SDKContext, adContext: AdContext) {}

    /**
     * 同意协议后启动渠道 SDK
     */
    abstract fun start(sdkContext: SDKContext, adContext: AdContext)

    open fun onGameActivityCreate(activity: Activity) {}

    open fun onGameActivityNewIntent(activity: Activity, newIntent: Intent) {}

    /**
     * token is the per-channel event token the caller resolved; it may be null.
     */
    abstract fun report(name: String, token: String?, parameters: Map<String, String>?)

    abstract fun reportWithRevenue(
        name: String,
        token: String?,
        currency: String,
        revenue: Double,
        parameters: Map<String, String>?
    )

    open fun reportRegister(user: AdUserInfo) {}

    open fun reportLogin(user: AdUserInfo) {}

    /**
     * A subclass FooStrategy built with "foo" prints FooStrategy(foo) in logs.
     */
    override fun toString(): String = "${javaClass.simpleName}($reportType)"
}
