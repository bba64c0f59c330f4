/*
 * Bridges SDK event callbacks to native game code. The static mObserver instance overrides the SDK
 * observer methods, most of them calling the super implementation first, and turns each outcome
 * into an IJavaInterface.nativeMsgCallback call keyed by a numeric message id, with string
 * arguments such as "success" or "fail", ids, tokens or JSON text. Maps and arrays are converted
 * to JSON strings before sending, while some events are only passed to super or ignored.
 */
package sdk;

import android.content.Context;
import android.util.Log;

import com.solravik.igame.IJavaInterface;
import com.solravik.igame.IPlatform;
import com.solravik.igame.platform.Platform;
import com.solravik.igame.tools.SharePreferenceUtil;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.model.MobileScoreInfo;
import com.galnotra.sdk.base.observer.UILessSDKObserver;
import com.galnotra.sdk.base.pupauth.PupAuthManager;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Observer extends UILessSDKObserver {
    private static String TAG = "[igame]";

    /**
     * Being static final, one observer object is shared by every user of this class; its callbacks
     * keep no state of their own.
     */
    public static final UILessSDKObserver mObserver = new UILessSDKObserver() {
        @Override
        public void onVoucherUpdated(int count) {
            super.onVoucherUpdated(count);
        }

        @Override
        public void onVipGiftBagsUpdate(int countVipBag) {
            super.onVipGiftBagsUpdate(countVipBag);
        }

        @Override
        public void onLoginFinish(final long appUid, final String token, final LoginType loginType, final String jsonObject) {
            super.onLoginFinish(appUid, token, loginType, jsonObject);
            Log.d(Observer.TAG, "appUid:" + appUid + " loginType:" + loginType);
            // Message 1 with "success" carries the uid, token and raw JSON; on failure the same id
            // carries only "fail" and the error code, so native code tells them apart by the
            // second argument.
            IJavaInterface.nativeMsgCallback(1, "success", String.valueOf(appUid), token, jsonObject);
            Platform.getInstance();
            // The extra auth activity is started only when the launch flag is set and the SDK
            // reports a current user, and it uses Platform's activity.
            if(IPlatform.launchPupAuth && LilithSDK.getInstance().queryCurrentUser() !=null){
                PupAuthManager.INSTANCE.startPupAuthActivity(Platform.getInstance().getActivity());
            }
        }

        @Override
        public void onLoginFailed(final LoginType loginType, final int errCode) {
            super.onLoginFailed(loginType, errCode);
            Log.d(Observer.TAG, "loginType:" + loginType + " errCode:" + errCode);
            IJavaInterface.nativeMsgCallback(1, "fail", String.valueOf(errCode));
        }

        @Override
        public void onBindFinish(boolean success, long appUid, String token, LoginType loginType) {
            super.onBindFinish(success, appUid, token, loginType);
            // Success and failure share message 25; the uid and token are sent in both cases.
            IJavaInterface.nativeMsgCallback(25, success ? "success" : "fail", String.valueOf(appUid), token);
        }

        @Override
        public void onSwitchAccountFinish(final long appUid, final String token, final LoginType loginType) {
            super.onSwitchAccountFinish(appUid, token, loginType);
            Log.d(Observer.TAG, "appUid" + appUid + " loginType:" + loginType);
            // Switching shares message 6 with its failure case below, which sends the error code
            // instead of the uid and token.
            IJavaInterface.nativeMsgCallback(6, "success", String.valueOf(appUid), token);
        }

        @Override
        public void onSwitchAccountFailed(final LoginType loginType, final int errCode){
            super.onSwitchAccountFailed(loginType, errCode);
            IJavaInterface.nativeMsgCallback(6, "fail", String.valueOf(errCode));
        }

        @Override
        public void onLoadCustomDataFinish(int result, Map<String, String> customMap) {
            super.onLoadCustomDataFinish(result, customMap);
            Log.d(Observer.TAG, "load custom data result: " + result);
            // Starts as "{}" so an empty or null map, or a JSON error before the assignment below,
            // still sends a valid empty object.
            String dataStr = "{}";
            if (result == 0) {
                try {
                    JSONObject dataObj = new JSONObject();
                    int itemCount = 0;
                    if (customMap != null) {
                        for(Map.Entry<String, String> entry : customMap.entrySet()) {
                            dataObj.put(entry.getKey(), entry.getValue());
                            itemCount++;
                        }
                    }
                    // Counting entries keeps "{}" for an empty map; for example a map with key lv
                    // and value 3 is sent as the text {"lv":"3"} under message 43.
                    if (itemCount > 0) {
                        dataStr = dataObj.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                IJavaInterface.nativeMsgCallback(43, "success", dataStr);
            } else {
                // Any non-zero result counts as failure and still sends "{}".
                IJavaInterface.nativeMsgCallback(43, "fail", dataStr);
            }
        }

        @Override
        public void onSaveCustomDataFinish(int result) {
            super.onSaveCustomDataFinish(result);
            Log.d(Observer.TAG, "save custom data result: " + result);
            // Only result 0 means success for message 58.
            if (result == 0) {
                IJavaInterface.nativeMsgCallback(58, "success");
            } else {
               IJavaInterface.nativeMsgCallback(58, "fail");
            }
        }

        /*
        * 获取Lab实验结果
        *
        */
        @Override
        public void onGetLABDataFinish(boolean success, int code, String msg, String data) {
            Log.d(Observer.TAG, "lab data msg:" + msg + " data:" + data);
            super.onGetLABDataFinish(success, code, msg, data);
            // On failure the data string is not forwarded, only "fail" under message 47.
            if (success) {
                IJavaInterface.nativeMsgCallback(47, "success", data);
            } else {
                IJavaInterface.nativeMsgCallback(47, "fail");
            }
        }
        @Override
        public void onGetFacebookTokenFinish(boolean success, String atCode, String facebookuid, String userName, String userHeadURL) {
            super.onGetFacebookTokenFinish(success, atCode, facebookuid, userName, userHeadURL);
        }

        @Override
        public void generateQRCodeCall(boolean success, String url) {
            super.generateQRCodeCall(success, url);
        }

        @Override
        public void onPayFinish(final boolean success, final int errCode, final String orderId, final PayType payType) {
            super.onPayFinish(success, errCode, orderId, payType);
            IJavaInterface.nativeMsgCallback(2, success ? "success" : "fail", String.valueOf(errCode), orderId);
        }

        @Override
        public void onGetConsumeGoods(String[] goodsIds) {
            super.onGetConsumeGoods(goodsIds);
            try {
                String dataStr = "";
                JSONArray dataArray = new JSONArray();

                // A null array throws here, the catch prints it and nothing is sent; an empty
                // array sends "[]" under message 61.
                for(int i = 0; i < goodsIds.length; i++) {
                    String orderId = goodsIds[i];
                    dataArray.put(orderId);
                }
                dataStr = dataArray.toString();
                IJavaInterface.nativeMsgCallback(61, dataStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onGetConsumePointsGoods(String[] goodsIds){
            super.onGetConsumePointsGoods(goodsIds);
            try {
                String dataStr = "";
                JSONArray dataArray = new JSONArray();

                // Points goods use the same message 61 and the same conversion, so native code
                // receives both kinds in the same form.
                for(int i = 0; i < goodsIds.length; i++) {
                    String orderId = goodsIds[i];
                    dataArray.put(orderId);
                }
                dataStr = dataArray.toString();
                IJavaInterface.nativeMsgCallback(61, dataStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void verifyServerCall(boolean isSuccess, String reason, String userId, int code, String msg){
            super.verifyServerCall(isSuccess, reason, userId, code, msg);
        }

        @Override
        public void userForbidden(){
            // Sends message 39 with no arguments and does not call super.
            IJavaInterface.nativeMsgCallback(39);
        }

        @Override
        public void userDoInProtocolView(boolean isAgree) {
            //进入协议页面的回调
            if (isAgree){
                Context ctx = Platform.getInstance().getApplication().getApplicationContext();
                // The flag defaults to true when it was never stored, so the first agreement sends
                // "true" and then stores false; every later agreement sends "false".
                boolean is_first_launch = SharePreferenceUtil.getBoolean(ctx, "is_first_launch", true);
                IJavaInterface.nativeMsgCallback(5, String.valueOf(is_first_launch));
                if(is_first_launch){
                    SharePreferenceUtil.saveBoolean(ctx, "is_first_launch", false);
                }
            }
        }

        // These three callbacks are left empty, so neither super nor native code is called.
        @Override
        public void onIdentified(){}

        @Override
        public void onBrowserActvitiyClosed(){}

        @Override
        public void onGooglePlayReviewFinish(){}


        /**
         * 获取ta点及/或价格分模型结果
         */
        @Override
        public void mobileScoreCall(MobileScoreInfo mobileScoreInfo) {
            super.mobileScoreCall(mobileScoreInfo);
            // Only the map from getFirstMobileScoreMap is sent.
            Map<String, String> map = mobileScoreInfo.getFirstMobileScoreMap();

            // Unlike custom data, an empty or null map sends an empty string, not "{}", under
            // message 33.
            String value = "";
            try {
                JSONObject mobileInfo = new JSONObject();
                int itemCount = 0;
                if (map != null) {
                    for(Map.Entry<String, String> entry : map.entrySet()) {
                        mobileInfo.put(entry.getKey(), entry.getValue());
                        itemCount++;
                    }
                }
                if (itemCount > 0) {
                    value = mobileInfo.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            IJavaInterface.nativeMsgCallback(33, value);
        }
    };
}
