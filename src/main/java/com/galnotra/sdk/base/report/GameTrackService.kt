package com.galnotra.sdk.base.report

import android.content.Context
import com.galnotra.sdk.base.model.User
import java.util.HashMap

/**
 * The game's own event and log tracking (SLS), registered by the tracking module.
 */
interface GameTrackService {
    fun initTrack()

    fun getSLSTagParam(context: Context): Map<String, String>

    fun getSLSCommonParam(): Map<String, String>

    fun sendClientLog(logType: String, map: HashMap<String, String>, withPlatCommonParams: Boolean)

    fun sendGameDebugLog(tag: String, logInfo: String, logLevel: Int)

    /**
     * An event the game sends as JSON.
     */
    fun report(eventName: String, logInfoJson: String?)

    fun report(eventName: String, token: String?, parameters: Map<String, String>?)

    fun reportRegister(user: User)

    fun reportLogin(user: User)

    fun isLogEnable(logType: Int): Boolean

    fun enableLogReport(logType: Int, isOn: Boolean)
}
