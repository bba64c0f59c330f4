package com.galnotra.sdk.base.report

import android.app.Activity
import android.content.Intent
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.context.SDKContext

/**
 * One attribution/analytics channel (adjust, firebase, facebook ...), created by
 * ReportPluginManager with its type key. Every step is a no-op unless the channel overrides it.
 */
abstract class BaseReportStrategy(val reportType: String) {

    /**
     * True when the channel itself checks whether it is switched off (ReportContext.isReporterClosed)
     * instead of leaving that to the caller.
     */
    open fun getSwitchControlBySelf(): Boolean = false

    open fun initBeforeAgreement(sdkContext: SDKContext, reportContext: ReportContext) {}

    open fun start(sdkContext: SDKContext, reportContext: ReportContext) {}

    open fun onGameActivityCreate(activity: Activity) {}

    open fun onGameActivityNewIntent(activity: Activity, newIntent: Intent) {}

    open fun onGameActivityResume(activity: Activity) {}

    open fun onGameActivityPause(activity: Activity) {}

    open fun report(name: String, token: String?, parameters: Map<String, String>?) {}

    open fun reportWithRevenue(
        name: String,
        token: String?,
        currency: String,
        revenue: Double,
        parameters: Map<String, String>?
    ) {}

    open fun reportRegister(user: User) {}

    open fun reportLogin(user: User) {}
}
