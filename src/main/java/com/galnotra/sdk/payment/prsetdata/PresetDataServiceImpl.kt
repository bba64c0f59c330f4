/*
 * Forwards to PresetDataManager, so a null or empty map is ignored and repeated calls merge keys
 * rather than replace the whole set.
 */
package com.galnotra.sdk.payment.prsetdata

import com.galnotra.sdk.presetdata.LLHLogPresetDataType
import com.galnotra.sdk.presetdata.PresetDataManager

/**
 * 支付的预置参数存到 [LLHLogPresetDataType.PAY]，随每个支付请求发送
 */
class PresetDataServiceImpl : PresetDataService {
    override fun presetReqParams(map: Map<String, String>?) {
        PresetDataManager.setPresetData(LLHLogPresetDataType.PAY, map)
    }
}
