package com.galnotra.sdk.webkit.bridge

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 应用前后台事件（进程生命周期）：回到前台通知网页 [appWillEnterForeground]，进入后台通知 [appDidEnterBackground]
 * （名称为空的事件不通知）
 */
class WebLifecycleEventObserver(
    private val msgSender: JSBridgeMsgSender,
    private val appWillEnterForeground: String,
    private val appDidEnterBackground: String
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> if (appWillEnterForeground.isNotBlank()) {
                msgSender.sendSuccessSimpleMsgToJS(appWillEnterForeground)
            }
            Lifecycle.Event.ON_STOP -> if (appDidEnterBackground.isNotBlank()) {
                msgSender.sendSuccessSimpleMsgToJS(appDidEnterBackground)
            }
            else -> Unit
        }
    }
}
