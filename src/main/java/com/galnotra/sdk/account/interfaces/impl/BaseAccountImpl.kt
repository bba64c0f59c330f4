/*
 * Holds the activity and result callback that login subclasses share; the activity is held only
 * through a soft reference, so getActivity can return null after it has been collected.
 */
package com.galnotra.sdk.account.interfaces.impl

import android.app.Activity
import com.galnotra.sdk.core.async.ResultCallback
import java.lang.ref.SoftReference

open class BaseAccountImpl<T, E> {
    private var activityReference: SoftReference<Activity>? = null

    /**
     * The JVM accessors are renamed so they do not clash with the explicit getCallback and
     * setCallback below.
     */
    @get:JvmName("callbackRef") @set:JvmName("callbackRef")
    protected var callback: ResultCallback<T, E>? = null

    fun getCallback(): ResultCallback<T, E>? = callback

    fun setCallback(callback: ResultCallback<T, E>) {
        this.callback = callback
    }

    fun getActivity(): Activity? = activityReference?.get()

    fun setActivity(activity: Activity) {
        activityReference = SoftReference(activity)
    }
}
