package com.galnotra.sdk.webkit.bridge

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 网页所在页面的显示/隐藏事件：页面 resume 时通知网页 [viewWillAppear]，pause 时通知 [viewWillDisappear]
 * （名称为空的事件不通知；其他页面的事件忽略）
 */
class WebActivityLifecycleObserver(
    activity: Activity,
    private val msgSender: JSBridgeMsgSender,
    private val viewWillAppear: String,
    private val viewWillDisappear: String
) : Application.ActivityLifecycleCallbacks {

    private val target = java.lang.ref.WeakReference(activity)

    override fun onActivityResumed(activity: Activity) {
        if (activity === target.get() && viewWillAppear.isNotBlank()) {
            msgSender.sendSuccessSimpleMsgToJS(viewWillAppear)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity === target.get() && viewWillDisappear.isNotBlank()) {
            msgSender.sendSuccessSimpleMsgToJS(viewWillDisappear)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
