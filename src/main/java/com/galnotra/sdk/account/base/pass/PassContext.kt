/*
 * Holds the activity weakly; activity returns null once it is collected or destroyed.
 */
package com.galnotra.sdk.account.base.pass

import android.app.Activity
import java.lang.ref.WeakReference

class PassContext(activity: Activity) {
    private val activityRef = WeakReference(activity)

    val activity: Activity?
        get() = activityRef.get()?.takeIf { !it.isDestroyed }
}
