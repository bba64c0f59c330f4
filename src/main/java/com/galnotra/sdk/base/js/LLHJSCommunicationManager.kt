/*
 * A single volatile slot holds the listener, so setting a new one replaces the old one and null
 * detaches it.
 */
package com.galnotra.sdk.base.js

import android.os.Handler
import android.os.Looper
import com.galnotra.sdk.common.util.LLog

/**
 * 网页发给游戏的指令（sendCommandsToGame）的转发：游戏通过 [setGameCommandListener] 接收，在主线程回调
 */
object LLHJSCommunicationManager {

    private const val TAG = "LLHJSCommunication"

    fun interface GameCommandListener {
        fun onCommand(content: String)
    }

    @Volatile
    private var listener: GameCommandListener? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun setGameCommandListener(listener: GameCommandListener?) {
        this.listener = listener
    }

    @JvmStatic
    fun notifyGame(content: String?) {
        // The listener is read once into a local, so the posted call uses the one seen here even
        // if it changes meanwhile. With no listener set, commands are dropped, not queued.
        val l = listener
        LLog.d(TAG, "notifyGame: listener = ${l != null}, content = $content")
        if (l == null || content == null) return
        mainHandler.post { l.onCommand(content) }
    }
}
