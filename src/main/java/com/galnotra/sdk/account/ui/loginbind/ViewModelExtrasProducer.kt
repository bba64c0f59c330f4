/*
 * Supplies ViewModel creation extras, preferring the given producer and otherwise using the
 * activity's defaults, re-evaluated on each invoke.
 */
package com.galnotra.sdk.account.ui.loginbind

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke()
            ?: activity.defaultViewModelCreationExtras
    }
}
