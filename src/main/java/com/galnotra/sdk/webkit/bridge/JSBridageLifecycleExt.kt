/*
 * Parses a web page's JSON request naming callbacks for activity show/hide and app
 * foreground/background events, and registers observers that forward those events through the
 * bridge's message sender. The second function unregisters every observer collected so far.
 * Registration runs on the UI thread and stores each observer in the bridge's two lists, so
 * deleteEventListenerExt can later remove them from the application and ProcessLifecycleOwner and
 * then clear both lists.
 */
package com.galnotra.sdk.webkit.bridge

import android.app.Activity
import androidx.lifecycle.ProcessLifecycleOwner
import com.galnotra.sdk.webkit.LLWebJSBridge
import org.json.JSONObject

internal fun LLWebJSBridge.addEventListenerExt(currentActivity: Activity, content: String) {
    try {
        val jsonObject = JSONObject(content)
        val func = jsonObject.optString("func")
        val appWillEnterForeground = jsonObject.optString("appWillEnterForeground")
        val appDidEnterBackground = jsonObject.optString("appDidEnterBackground")
        val viewWillDisappear = jsonObject.optString("viewWillDisappear")
        val viewWillAppear = jsonObject.optString("viewWillAppear")
        val msgSender = this._msgSender
        // optString yields an empty string for an absent key, so this rejects the request with
        // -400 only when all four keys are missing or blank; if any one is set, registration goes
        // ahead and the blank ones are passed on as empty strings.
        if (appWillEnterForeground.isBlank() and appDidEnterBackground.isBlank()
            and viewWillAppear.isBlank() and viewWillDisappear.isBlank()
        ) {
            this._msgSender?.sendFailMsgToJS(func, -400)
            return
        }
        // Without a message sender nothing is registered, and no reply is sent.
        msgSender?.let {
            // ProcessLifecycleOwner's lifecycle accepts observers only on the main thread, so both
            // registrations happen inside this block.
            currentActivity.runOnUiThread {
                val webActivityLifecycle =
                    WebActivityLifecycleObserver(
                        currentActivity,
                        it,
                        viewWillAppear,
                        viewWillDisappear
                    )
                _activityLifecycleObservers.add(webActivityLifecycle)
                // Callbacks registered on the application receive events for all of its
                // activities; the observer is only given currentActivity.
                activity.application.registerActivityLifecycleCallbacks(webActivityLifecycle)

                val appLifecycle = WebLifecycleEventObserver(it, appWillEnterForeground, appDidEnterBackground)
                _appLifecycleEventObservers.add(appLifecycle)
                ProcessLifecycleOwner.get().lifecycle.addObserver(appLifecycle)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()

        // The request's func may not have been parsed yet, so the failure is reported under a
        // fixed name.
        _msgSender?.sendFailMsgToJS("addAppLifeCycleListener", -1)
    }
}

internal fun LLWebJSBridge.deleteEventListenerExt() {
    try {
        // 移除 Activity 生命周期事件监听
        val activityLifecycle = _activityLifecycleObservers.iterator()
        while (activityLifecycle.hasNext()) {
            activity.application.unregisterActivityLifecycleCallbacks(activityLifecycle.next())
        }
        // Clearing after unregistering means a second call finds nothing left to remove.
        _activityLifecycleObservers.clear()
        // 移除 App 前后台生命周期事件监听
        val appLifecycle = _appLifecycleEventObservers.iterator()
        while (appLifecycle.hasNext()) {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(appLifecycle.next())
        }
        _appLifecycleEventObservers.clear()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
