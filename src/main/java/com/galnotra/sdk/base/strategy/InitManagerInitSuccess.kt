/*
 * Logs init success and notifies the supplier's current callback; if the supplier returns null,
 * nothing is notified.
 */
package com.galnotra.sdk.base.strategy

import androidx.core.util.Supplier
import com.galnotra.sdk.common.callback.ParkInitCallback
import com.galnotra.sdk.common.util.LLog

internal suspend fun initSuccess(
    callbackSupplier: Supplier<ParkInitCallback?>
) {
    LLog.d("InitManager", "onParkwayInitSuccess")
    callbackSupplier.get()?.initSuccess()
}
