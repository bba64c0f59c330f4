/*
 * Turns command 329 updates into typed callbacks. data[0] picks success or failure and data[1]
 * carries the request attributes. data[2] is a JSON result on success or an integer error code on
 * failure, and subclasses override the no-op hooks.
 */
package com.galnotra.sdk.account.base.observer

import com.galnotra.sdk.base.observer.BaseObserver
import org.json.JSONObject

internal open class SteamLoginObserver : BaseObserver() {
    override fun onUpdate(cmd: Int, data: Array<Any?>) {
        when (cmd) {
            329 -> {
                val success = data[0] as Boolean
                if (success) {
                    onSuccess(
                        data[1] as? Map<String, String>,
                        data[2] as? JSONObject
                    )
                } else {
                    onFail(data[1] as? Map<String, String>, data[2] as Int)
                }
            }
        }
    }

    open fun onSuccess(requestAttrs: Map<String, String>?, data: JSONObject?) {}

    open fun onFail(requestAttrs: Map<String, String>?, errCode: Int) {}
}
