/*
 * Base for payment strategies that holds the SDK context, init info and SKU item type. pay builds
 * the request map from the pay type, the init info's context value and the configured notify URL.
 * It stores the map and passes it to the subclass's doPay. Subclasses report back through
 * notifyPayFinish, which posts to the listener on the main thread. createStrategy builds
 * subclasses by reflection and tries the constructor that takes SDKContext first.
 */
package com.galnotra.sdk.base.strategy.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.base.strategy.BaseStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.payment.PaymentConfig;
import com.galnotra.sdk.payment.PaymentPluginManager;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public abstract class BasePayStrategy extends BaseStrategy<BasePayStrategy.PayListener, PayType> {

    private static final String TAG = "BasePayStrategy";

    protected SDKContext mSDKContext;

    /**
     * Set through the final setter; this class only stores it.
     */
    protected int mSkuItemType;

    protected Map<String, String> mInitInfo;
    protected Map<String, String> mPayInfo;

    protected BasePayStrategy(Activity activity, PayType type, PayListener listener) {
        super(activity, type, listener);
    }

    protected BasePayStrategy(SDKContext context, Activity activity, PayType type, PayListener listener) {
        this(activity, type, listener);
        mSDKContext = context;
    }

    public final void setSkuItemType(int skuItemType) {
        this.mSkuItemType = skuItemType;
    }

    public int getSkuItemType() {
        return mSkuItemType;
    }

    /**
     * Final, so callers reach a subclass's button only through getPayButton.
     */
    public final View createPayButton() {
        return getPayButton();
    }

    protected abstract View getPayButton();

    public BasePayStrategy setInitInfo(Map<String, String> initInfo) {
        mInitInfo = initInfo;
        return this;
    }

    public Map<String, String> getInitInfo() {
        return mInitInfo;
    }

    public Map<String, String> getPayInfo() {
        return mPayInfo;
    }

    public final void pay() {
        // A new map is built on each call, so a map returned earlier by getPayInfo is left
        // unchanged.
        Map<String, String> payInfo = new HashMap<>();
        // pay_type is the PayType number as a string, or "-1" when no type was given.
        payInfo.put("pay_type", (null == mType ? -1 : mType.getPayType()) + "");
        if (null != mInitInfo) {
            // Only the context entry is copied; doPay receives the whole init info as its second
            // argument.
            if (mInitInfo.containsKey("context")) {
                payInfo.put("context", mInitInfo.get("context"));
            }
        }
        String notifyUrl = PaymentConfig.INSTANCE.getNotifyUrl();
        // notify_url is left out when the configured value is null or empty.
        if (!TextUtils.isEmpty(notifyUrl)) {
            payInfo.put("notify_url", notifyUrl);
        }
        mPayInfo = payInfo;
        doPay(mPayInfo, mInitInfo);
    }

    protected abstract void doPay(Map<String, String> payInfo, Map<String, String> initInfo);

    protected void notifyPayFinish(boolean isSuccess, int errCode, final Map<String, String> payInfo) {
        // Listener callbacks run on the main looper whatever thread the subclass reports from.
        Handler handler = new Handler(Looper.getMainLooper());
        if (isSuccess) {
            if (null != mListener) {
                handler.post(() -> mListener.onSuccess(errCode, payInfo, this));
            }
        } else {
            if (null != mListener) {
                // Failure is delivered 300 ms later, while success is posted with no delay.
                handler.postDelayed(() -> mListener.onFail(errCode, payInfo, this), 300);
            }
        }
    }

    /**
     * Default does nothing and never calls the listener; subclasses that support contracts
     * override it.
     */
    public void signContract(Activity activity, String contractParam, SignContractListener listener) {
    }

    public interface SignContractListener {
        void onSignContractSuccess();

        void onSignContractFailed(int errorCode);
    }

    public final boolean isPayValid(PayType type) {
        return PaymentPluginManager.Companion.getInstance().isPayValid(type);
    }

    public interface PayListener {
        void onSuccess(int code, Map<String, String> info, BasePayStrategy strategy);

        void onFail(int code, Map<String, String> info, BasePayStrategy strategy);
    }

    /**
     * 旧版支付回调名：onPaySuccess / onPayFailure 即 PayListener 的 onSuccess / onFail
     */
    public interface PayCallback extends PayListener {
        void onPaySuccess(int code, Map<String, String> info, BasePayStrategy strategy);

        void onPayFailure(int code, Map<String, String> info, BasePayStrategy strategy);

        /**
         * Both defaults forward to the old names, so implementers supply only onPaySuccess and
         * onPayFailure.
         */
        @Override
        default void onSuccess(int code, Map<String, String> info, BasePayStrategy strategy) {
            onPaySuccess(code, info, strategy);
        }

        @Override
        default void onFail(int code, Map<String, String> info, BasePayStrategy strategy) {
            onPayFailure(code, info, strategy);
        }
    }

    /**
     * Returns null when cls is null or neither constructor can be found or invoked.
     */
    public static BasePayStrategy createStrategy(SDKContext context, Activity activity, PayType type, Class<? extends BasePayStrategy> cls, PayListener listener) {
        if (null == cls) {
            return null;
        }
        try {
            // The four-argument form is tried first; on any failure it logs at info level and
            // falls through.
            Constructor<? extends BasePayStrategy> constructor = cls.getDeclaredConstructor(
                    SDKContext.class,
                    Activity.class,
                    PayType.class, PayListener.class);
            // Lets protected or private subclass constructors be invoked.
            constructor.setAccessible(true);
            return constructor.newInstance(context, activity, type, listener);
        } catch (Exception e) {
            // Ignored.
            LLog.i(TAG, "createStrategy(" + cls.getName() + ") with SDKContext not found. Use old constructor.");
        }
        try {
            // The older three-argument form leaves mSDKContext unset by this class.
            Constructor<? extends BasePayStrategy> constructor = cls.getDeclaredConstructor(Activity.class, PayType.class, PayListener.class);
            constructor.setAccessible(true);
            return constructor.newInstance(activity, type, listener);
        } catch (Exception e) {
            LLog.w(TAG, "createStrategy:", e);
        }
        return null;
    }
}
