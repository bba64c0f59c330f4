/*
 * Handles commands 41, 42 and 43, the numbers PayContractHandler sends, and turns each reply into
 * a typed success or failure hook for query, sign and cancel. onUpdate reads the success flag at
 * slot 0 and the request params at slot 1. Slot 3 holds the JSON response when the flag is true
 * and the integer error code when it is false. Subclasses override only the hooks they need.
 */
package com.galnotra.sdk.payment.tpp.internal.observer;

import com.galnotra.sdk.base.observer.BaseObserver;

import java.util.Map;

import org.json.JSONObject;

/**
 * 免密支付--回调
 */
public class PayContractObserver extends BaseObserver {

    /**
     * Declared final so subclasses can't change the slot layout or the dispatch; they react
     * through the hooks instead.
     */
    @Override
    final public void onUpdate(int cmd, Object[] obj) {
        if (cmd == 41) {
            if (obj == null || obj.length < 3) {
                return;
            }

            if ((boolean) obj[0]) {
                //success
                onQuerySuccess((Map<String, String>) obj[1], (JSONObject) obj[3]);
            } else {
                //error
                onQueryFail((Map<String, String>) obj[1], (int) obj[3]);
            }
        }

        if (cmd == 42) {
            if (obj == null || obj.length < 3) {
                return;
            }

            if ((boolean) obj[0]) {
                //success
                onSignSuccess((Map<String, String>) obj[1], (JSONObject) obj[3]);
            } else {
                //error
                onSignFail((Map<String, String>) obj[1], (int) obj[3]);
            }
        }

        if (cmd == 43) {
            if (obj == null || obj.length < 3) {
                return;
            }

            if ((boolean) obj[0]) {
                //success
                onUnSignSuccess((Map<String, String>) obj[1], (JSONObject) obj[3]);
            } else {
                //error
                onUnSignFail((Map<String, String>) obj[1], (int) obj[3]);
            }
        }
    }

    /**
     * Every hook is empty by default, so an outcome a subclass does not override is ignored.
     */
    protected void onQuerySuccess(Map<String, String> info, JSONObject resp) {

    }

    protected void onQueryFail(Map<String, String> info, int errCode) {

    }

    protected void onSignSuccess(Map<String, String> info, JSONObject resp) {

    }

    protected void onSignFail(Map<String, String> info, int errCode) {

    }

    protected void onUnSignSuccess(Map<String, String> info, JSONObject resp) {

    }

    protected void onUnSignFail(Map<String, String> info, int errCode) {

    }

}
