package com.galnotra.sdk.base.sls

import com.galnotra.sdk.sls.RefreshType
import com.galnotra.sdk.sls.SLSCallbackInfo

/**
 * Obtains and refreshes the SLS (log store) access token for one log client.
 */
interface SlsTokenService {
    fun requestSlsToken(refreshType: RefreshType)

    fun refreshSlsToken(info: SLSCallbackInfo, success: Boolean, agree: Boolean)
}
