/*
 * Runs a card payment through a pay strategy from PaymentPluginManager and reports the result to
 * the host app as a broadcast scoped to its package. myCardPay fills the shared mInitInfo map,
 * shows a loading dialog and starts the strategy with this object as its listener. The strategy
 * then calls onSuccess or onFail, which dismiss the dialog and send the broadcast. If no strategy
 * is returned, a failure with code 10001001 is broadcast at once. The singleton keeps mInitInfo
 * and mLoadingDialog across calls, so keys from earlier payments stay in the map.
 */
package com.galnotra.sdk.abroad.service;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.LoadingDialog;
import com.galnotra.sdk.payment.PaymentPluginManager;

import java.util.HashMap;
import java.util.Map;

public class PayAbroadProxy implements BasePayStrategy.PayListener {

    private static final String TAG = "PayService";
    /**
     * Shared by every call on the singleton; each payment overwrites its four keys, and the map is
     * never cleared.
     */
    private final Map<String, String> mInitInfo = new HashMap<>();
    /**
     * Read and replaced only inside runnables posted to the UI handler, so all access happens on
     * one thread.
     */
    private LoadingDialog mLoadingDialog;

    public static PayAbroadProxy getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        static final PayAbroadProxy instance = new PayAbroadProxy();
    }

    public void myCardPay(Activity activity, int value, String itemId, String itemName, String itemDesc) {
        BasePayStrategy strategy = PaymentPluginManager.Companion.getInstance().getPayStrategy(activity, PayType.TYPE_MY_CARD, PayAbroadProxy.this);
        if (strategy != null) {
            mInitInfo.put("pay_value", String.valueOf(value));
            mInitInfo.put("pay_name", itemId);
            mInitInfo.put("pay_desc", itemName);
            mInitInfo.put("context", itemDesc);
            showLoadingDialog(activity);
            strategy.setSkuItemType(1);
            strategy.setInitInfo(mInitInfo).pay();
        } else {
            // With no strategy and no map, the broadcast carries price 0, quantity 1 and pay type
            // TYPE_NONE.
            sendResultBroadcast(false, 10001001, null, null);
        }
    }

    private void sendResultBroadcast(boolean success, int code, BasePayStrategy strategy, Map<String, String> map) {
        // These defaults stay when the map is null, lacks the key or holds a non-integer; for
        // example, a "pay_value" of "abc" fails parseInt and the price remains 0.
        int payValue = 0;
        int quantity = 1;
        if (map != null) {
            if (map.containsKey("pay_value")) {
                try {
                    payValue = Integer.parseInt(map.get("pay_value"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (map.containsKey("pay_item_quantity")) {
                try {
                    quantity = Integer.parseInt(map.get("pay_item_quantity"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        Intent broadcast = new Intent(Constants.BroadcastConstants.getRequiredAction(LilithSDK.getInstance().getApplication()));
        broadcast.setPackage(LilithSDK.getInstance().getApplication().getPackageName());
        broadcast.putExtra("type", 5);
        broadcast.putExtra("success", success);
        broadcast.putExtra("price", payValue);
        broadcast.putExtra("item_id", mInitInfo.get("pay_item_id"));
        // The pay type comes from whichever strategy reported the result, or TYPE_NONE when none
        // is passed.
        broadcast.putExtra("pay_type", null == strategy ? PayType.TYPE_NONE : strategy.getType());
        broadcast.putExtra("", code);
        broadcast.putExtra("quantity", quantity);
        LilithSDK.getInstance().getApplication().sendBroadcast(broadcast);
    }

    private void showLoadingDialog(Activity activity) {
        ThreadManager.getUIHandler().post(() -> {
            try {
                // A dialog still showing from an earlier payment is closed before the new one is
                // created, so dialogs do not stack.
                if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }
                mLoadingDialog = new LoadingDialog(activity, true)
                        .setText(SDKRuntime.getInstance().getApplicationContext().getResources().getString(R.string.lilith_sdk_abroad_connecting));
                mLoadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        });

    }

    private void dismissLoadingDialog() {
        // Posted to the same UI handler as showLoadingDialog, so a show posted earlier runs first
        // and this then closes the dialog it created.
        ThreadManager.getUIHandler().post(() -> {
            try {
                if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    @Override
    public void onSuccess(int requestCode, Map<String, String> map, BasePayStrategy strategy) {
        LLog.d(TAG, "Pay success...info >> " + map);
        dismissLoadingDialog();
        sendResultBroadcast(true, 0, strategy, map);
    }

    @Override
    public void onFail(int requestCode, Map<String, String> map, BasePayStrategy strategy) {
        LLog.re("Pay failed", "errorCode = " + requestCode);
        dismissLoadingDialog();
        // The strategy's requestCode doubles as the error code in the broadcast, while success
        // always reports 0.
        sendResultBroadcast(false, requestCode, strategy, map);
    }
}
