package com.galnotra.sdk.base.channel

import android.app.Activity
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.payment.LLHPayWay

/**
 * A fused (UNI) channel SDK: it chooses its own pay way and shows its own exit flow.
 */
interface UniChannelService : ChannelService {
    fun getPayWay(): LLHPayWay?

    fun showExit(activity: Activity, callback: ResultCallback<Int, Unit>)
}
