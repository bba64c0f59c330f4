package com.galnotra.sdk.base.vip

/**
 * VIP 红点（未领取礼包数）回调
 */
interface VipRedPointCallback {

    /**
     * @param count 未领取的礼包数
     */
    fun onSuccess(count: Int)
}
