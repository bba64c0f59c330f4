package com.galnotra.sdk.base.report

import android.content.Context

/**
 * The device's OAID (domestic Android advertising id), from an OAID module when one is present.
 */
interface OaidService {
    fun initOaid(context: Context): String?
}
