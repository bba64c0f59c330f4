/*
 * Sends the three no-password payment contract requests (query, sign and cancel) as HTTPS commands
 * 41, 42 and 43, then relays each reply to registered observers. Each request is built from the
 * PAY preset data, the caller's extra parameters and a pay_type field. The merge order differs:
 * the query lets caller parameters override preset keys, while sign and cancel let preset keys
 * override caller parameters. pay_type is written last in all three, so it replaces any pay_type
 * from either source. onReceive routes replies by command number, the same three numbers
 * PayContractObserver handles.
 */
package com.galnotra.sdk.payment.tpp.internal.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.presetdata.LLHLogPresetDataType;
import com.galnotra.sdk.presetdata.PresetDataManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayContractHandler extends BaseProtoHandler {

    /**
     * 查询免密支付合同状态
     */

    public void queryContractStatus(PayType payType, HashMap<String, String> params) {
        LLHLogPresetDataType accountLogType = LLHLogPresetDataType.PAY;
        Map<String, String> presetData = PresetDataManager.INSTANCE.getPresetData(accountLogType);
        // Copying into a new map keeps the later puts out of the map PresetDataManager returned.
        HashMap<String, String> commonParams = new HashMap<>(presetData);

        if (params != null) {
            commonParams.putAll(params);
        }

        // payType must be non-null because getPayType() is called on it; a payType whose code is 5
        // sends pay_type "5" and replaces any pay_type from params.
        commonParams.put("pay_type", String.valueOf(payType.getPayType()));
        sendHttpsRequest(41, commonParams, null);
    }

    /**
     * 签约免密支付合同
     */
    public void signContract(PayType payType, HashMap<String, String> params) {
        Map<String, String> commonParams = new HashMap<>();
        if (params != null) {
            commonParams.putAll(params);
        }

        // Added after params, so a key present in both ends up with the preset value.
        commonParams.putAll(PresetDataManager.INSTANCE.getPresetData(LLHLogPresetDataType.PAY));
        commonParams.put("pay_type", String.valueOf(payType.getPayType()));
        sendHttpsRequest(42, commonParams, null);
    }

    /**
     * 解约免密支付合同
     */
    public void unSignContract(PayType payType, HashMap<String, String> params) {
        Map<String, String> commonParams = new HashMap<>();
        if (params != null) {
            commonParams.putAll(params);
        }

        commonParams.putAll(PresetDataManager.INSTANCE.getPresetData(LLHLogPresetDataType.PAY));
        commonParams.put("pay_type", String.valueOf(payType.getPayType()));
        sendHttpsRequest(43, commonParams, null);
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> params,
                             Bundle bundle, boolean success, int errorCode, JSONObject resp) {
        switch (cmd) {
            case 41:
            case 42:
            case 43:
                if (success) {
                    notifyObservers(cmd, true, params, bundle, resp);
                } else {
                    // Only the failure path passes errorCode, and it goes where the success path
                    // passes resp; observers read either one from the same slot.
                    notifyObservers(cmd, false, params, bundle, errorCode, resp);
                }
                break;
            default:
                break;
        }
    }

}
