/*
 * Runs one in-app payment and reports its outcome as a broadcast. onCreate takes the first pay
 * strategy the factory can supply and copies the item fields from the launching intent into
 * payParams. It then shows a loading dialog and starts the strategy's pay flow, with this activity
 * as the callback. onPaySuccess and onPayFailure dismiss the dialog and hand off to
 * sendResultBroadcast, which sends the result and then finishes the activity.
 */
package com.galnotra.sdk.abroad.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.LoadingDialog2;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

@NotifyLifeCycle
public class PayActivity extends BaseActivity
    implements BasePayStrategy.PayCallback {
  public final String TAG = "PayActivity";

  /**
   * Item fields copied from the launching intent, all held as strings. They are handed to the
   * strategy, and item_id in the result broadcast is read back from here.
   */
  public final Map<String, String> payParams = new HashMap<>();
  public BasePayStrategy payStrategy;

  public static final int REQUEST_CODE = 1000;
  /**
   * Order matters: onCreate uses the first type in this array for which the factory returns a
   * strategy.
   */
  public static final PayType[] SUPPORTED_PAY_TYPES =
      new PayType[]{
          PayType.TYPE_GOOGLE,
          PayType.TYPE_PLAY_PHONE,
          PayType.TYPE_MY_CARD,
          PayType.TYPE_HUAWEI_ABROAD,
          PayType.TYPE_SAMSUNG
      };

  public LoadingDialog2 loadingDialog;

  /**
   * Builds and sends the result broadcast. price and quantity come from the callback's params, not
   * from payParams. A missing key or an unparsable value keeps the default: pay_value "499" gives
   * 499, "abc" gives 0, and an absent pay_item_quantity gives 1. params and payStrategy may both
   * be null, as on the no-strategy path in onCreate.
   */
  private void sendResultBroadcast(boolean success, int resultCode, BasePayStrategy payStrategy, final Map<String, String> params) {
    int payValue = 0;
    int payItemQuantity =1;
    if (params != null) {
      if (params.containsKey("pay_value")) {
        try {
          payValue = Integer.parseInt(params.get("pay_value"));
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
      }
      if (params.containsKey("pay_item_quantity")) {
        try {
          payItemQuantity = Integer.parseInt(params.get("pay_item_quantity"));
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
      }
    }

    Intent broadcast = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
    broadcast.putExtra("type", 5);
    broadcast.putExtra("success", success);
    broadcast.putExtra("price", payValue);
    broadcast.putExtra("item_id", payParams.get("pay_item_id"));
    // A null strategy is reported as TYPE_NONE.
    broadcast.putExtra("pay_type", payStrategy == null ? PayType.TYPE_NONE : payStrategy.getType());
    broadcast.putExtra("", resultCode);
    broadcast.putExtra("quantity", payItemQuantity);
    sendBroadcast(broadcast);

    // Finishing here closes the activity after every result, whether success or failure.
    this.finish();
  }

  @Override
  public void onPaySuccess(int resultCode, Map<String, String> params, BasePayStrategy payStrategy) {
    LLog.d(TAG, "Pay success...info >> " + params);
    if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
      this.loadingDialog.dismiss();
    }
    // Success always reports result code 0, whatever code the strategy passed in.
    sendResultBroadcast(true, 0, payStrategy, params);
  }

  @Override
  public void onPayFailure(int resultCode, Map<String, String> params, BasePayStrategy payStrategy) {
    LLog.re("Pay failed", "errorCode = " + resultCode);
    if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
      this.loadingDialog.dismiss();
    }
    sendResultBroadcast(false, resultCode, payStrategy, params);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setContentWithTransparentView(true);
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    // A null intent skips straight to the failure broadcast at the end of the method.
    if (intent != null) {
      // Choose the correct strategy.
      for (PayType type : SUPPORTED_PAY_TYPES) {
        // The loop keeps the first non-null result, so later types are never tried once one
        // strategy is found.
        this.payStrategy = LoginStrategyFactory.getInstance().getPayStrategy(this, type, this);
        if (this.payStrategy != null) {
          break;
        }
      }
      if (this.payStrategy != null) {
        // Defaults to 1. Only the TYPE_GOOGLE strategy may replace it from the pay_item_type
        // extra.
        int skuItemType = 1;
        if (intent.hasExtra("pay_item_type") && this.payStrategy.getType() == PayType.TYPE_GOOGLE) {
          skuItemType = intent.getIntExtra("pay_item_type", 1);
        }
        if (this.payStrategy.getType() == PayType.TYPE_GOOGLE) {
          // 1 maps to "inapp" and 2 maps to "subs". Any other value adds no pay_item_type entry,
          // but setSkuItemType below still receives the raw number.
          if (skuItemType == 1) {
            this.payParams.put("pay_item_type", "inapp");
          } else if (skuItemType == 2) {
            this.payParams.put("pay_item_type", "subs");
          }
        }
        if (intent.hasExtra("pay_item_id")) {
          this.payParams.put("pay_item_id", intent.getStringExtra("pay_item_id"));
        }
        if (intent.hasExtra("pay_value")) {
          // Stored as text, so 499 becomes "499". sendResultBroadcast only parses it back if the
          // strategy returns it in its own params.
          this.payParams.put("pay_value", "" + intent.getIntExtra("pay_value", 0));
        }
        if (intent.hasExtra("pay_name")) {
          this.payParams.put("pay_name", intent.getStringExtra("pay_name"));
        }
        if (intent.hasExtra("pay_desc")) {
          this.payParams.put("pay_desc", intent.getStringExtra("pay_desc"));
        }
        if (intent.hasExtra("context")) {
          this.payParams.put("context", intent.getStringExtra("context"));
        }

        // Dismisses any dialog still showing before the reference is replaced, so the old one is
        // not left on screen.
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
          this.loadingDialog.dismiss();
        }

        this.loadingDialog = new LoadingDialog2(this, true).setMessage(R.string.lilith_sdk_abroad_connecting);
        this.loadingDialog.show();
        this.payStrategy.setSkuItemType(skuItemType);
        // setInitInfo returns the strategy, so pay() runs on that same object. Results come back
        // through onPaySuccess or onPayFailure.
        this.payStrategy.setInitInfo(this.payParams).pay();
        return;
      }
    }
    // Reached when the intent is null or no supported type yields a strategy. It reports failure
    // code -5 and finishes.
    sendResultBroadcast(false, -5, null, null);
  }
}
