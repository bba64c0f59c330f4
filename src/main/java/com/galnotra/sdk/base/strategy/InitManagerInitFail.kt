/*
 * Logs an init failure, then reports it to whatever callback the supplier returns at call time.
 */
package com.galnotra.sdk.base.strategy

import androidx.core.util.Supplier
import com.galnotra.sdk.common.callback.ParkInitCallback
import com.galnotra.sdk.common.util.LLog

internal suspend fun initFail(
    errorCode: String?,
    callbackSupplier: Supplier<ParkInitCallback?>
) {
    LLog.d("InitManager", "onParkwayInitFail: $errorCode")
    // Null codes become empty strings.
    callbackSupplier.get()?.initFail(errorCode ?: "")
}
