/*
 * Starts an in-app purchase and reports its outcome to the host app as a broadcast scoped to its
 * package. doPay runs on the UI thread, shows a loading indicator, builds an IapPurchaseRequest
 * from product parameters and hands it to the IAP service. The success and error callbacks dismiss
 * the indicator and call sendResultBroadcast. Parameters that are not LLHProductPayParams are
 * rejected at once with code -13. The broadcast carries type 5, the result fields, a pay type
 * chosen by the runtime channel name, and a cashier status derived from the error code.
 */
package com.galnotra.sdk.abroad.payment;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.ui.Loading;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.core.async.SimpleResultCallback;
import com.galnotra.sdk.payment.LLHPayParams;
import com.galnotra.sdk.payment.LLHProductPayParams;
import com.galnotra.sdk.payment.iap.IapPayResult;
import com.galnotra.sdk.payment.iap.IapPurchaseRequest;
import com.galnotra.sdk.payment.iap.IapServiceFactory;

public class IapPaymentProxy {

    private static final String TAG = "IapPaymentProxy";

    /**
     * The single instance is created once, when the class loader first initialises InstanceHolder,
     * without explicit locking.
     */
    public static IapPaymentProxy getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        static final IapPaymentProxy instance = new IapPaymentProxy();
    }

    public void doPay(Activity activity, LLHPayParams payRequest) {
        LLog.d(TAG, "start pay service");
        // All work, including building the loading indicator, happens on the UI thread, so doPay
        // may be called from any thread.
        activity.runOnUiThread(() -> {
            Loading loading = new Loading(activity, activity.getString(R.string.lilith_sdk_abroad_connecting));

            if (payRequest instanceof LLHProductPayParams) {
                loading.show();
                // Schedules the indicator to close after 10,000 ms even without a callback; the
                // callbacks below dismiss it sooner.
                loading.dismissDelay(10_000L);
                LLHProductPayParams request = (LLHProductPayParams) payRequest;
                IapPurchaseRequest iapPurchaseRequest = new IapPurchaseRequest(request.getProductId(), (request.getProductType()), payRequest.getPayContext(), payRequest.getNotifyArea());
                iapPurchaseRequest.setCashierOptionParams(request.getCashierOptionParams());
                IapServiceFactory.getInstance().launchPurchaseFlowAsync(
                        activity,
                        iapPurchaseRequest,
                        new SimpleResultCallback<IapPayResult, String>() {
                            @Override
                            public void onSuccess(IapPayResult iapPayResult) {
                                loading.dismiss();
                                sendPaySuccessBroadcast(iapPayResult);
                            }

                            @Override
                            public void onError(int code, String msg, String extMessage) {
                                loading.dismiss();
                                sendPayFailBroadcast(code, msg, extMessage);
                            }
                        }
                );
            } else {
                LLog.e(TAG, "pay params is not LLHProductPayParams");
                // The indicator was built but never shown on this path, so there is nothing to
                // dismiss.
                sendPayFailBroadcast(-13, "LLHPayParams Type Error.", "");
            }
        });
    }

    private void sendPaySuccessBroadcast(IapPayResult iapPayResult) {
        // Code 0 maps to "paySuccess" in sendResultBroadcast, and the error string is empty.
        sendResultBroadcast(true, 0, "", iapPayResult.getPrice(), iapPayResult.getProductId(), iapPayResult.getQuantity(), iapPayResult.getExtraData());
    }

    private void sendPayFailBroadcast(int code, String msg, String extMessage) {
        // Failures always report price 0, an empty item id and a quantity of 1.
        sendResultBroadcast(false, code, msg, 0, "", 1, extMessage);
    }

    private void sendResultBroadcast(boolean success, int errorCode, String errorStr, int price, String itemId, int quantity, String extData) {
        try {
            Intent broadcast = new Intent(Constants.BroadcastConstants.getRequiredAction(LilithSDK.getInstance().getApplication()));
            broadcast.setPackage(LilithSDK.getInstance().getApplication().getPackageName());
            broadcast.putExtra("type", 5);
            broadcast.putExtra("success", success);
            broadcast.putExtra("price", price);
            broadcast.putExtra("item_id", itemId);
            // Exact, case-sensitive match on the runtime channel name; any other name, or null,
            // falls back to the default pay type.
            if ("ruStore".equals(LilithSDK.getInstance().getRuntimeChannelName())) {
                broadcast.putExtra("pay_type", PayType.TYPE_RU_STORE);
            } else {
                broadcast.putExtra("pay_type", PayType.TYPE_GOOGLE);
            }
            broadcast.putExtra("", errorCode);
            broadcast.putExtra("quantity", quantity);

            // Code 10036152 is checked before the switch and reported as processing. For example,
            // 10036114 gives "payCancel", -1 passes errorStr through as the status, and an
            // unlisted code such as -13 gives "payFailed".
            if (errorCode != 10036152) {
                switch (errorCode) {
                    case 0:
                        broadcast.putExtra("cashier_pay_status", "paySuccess");
                        break;
                    case 1:
                    case 10036114:
                        broadcast.putExtra("cashier_pay_status", "payCancel");
                        break;
                    case -1:
                        broadcast.putExtra("cashier_pay_status", errorStr);
                        break;
                    default:
                        broadcast.putExtra("cashier_pay_status", "payFailed");
                }
            } else {
                broadcast.putExtra("cashier_pay_status", "payProcessing");
            }
            broadcast.putExtra("cashier_pay_extra_data", extData);
            LilithSDK.getInstance().getApplication().sendBroadcast(broadcast);
        } catch (Exception e) {
            LLog.e(TAG, "sendResultBroadcast error: ", e);
        }
    }
}
