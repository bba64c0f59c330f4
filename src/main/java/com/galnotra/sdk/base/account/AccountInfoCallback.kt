package com.galnotra.sdk.base.account

/**
 * Result of an account info query; accountInfo is null unless success.
 */
interface AccountInfoCallback {
    fun onResult(success: Boolean, errCode: Int, accountInfo: AccountInfo?)
}
