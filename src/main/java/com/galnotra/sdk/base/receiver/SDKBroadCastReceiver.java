/*
 * Turns SDK result broadcasts into observer notifications. onReceive reads the int "type" extra,
 * and toParams builds an array holding that type and then type-specific values. The observable
 * given to the constructor passes that array to its observers. Intents without a type, or a
 * receiver built with a null observable, are ignored.
 */
package com.galnotra.sdk.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnotra.sdk.base.observer.BaseObservable;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;

/**
 * 接收 SDK 内部结果广播（action 为 Constants.BroadcastConstants.getRequiredAction），
 * 按广播中的 type 转成 [type, 参数...] 数组通知给游戏的观察者（SDKObserver.onUpdate 的参数顺序）。
 * 错误码放在 key 为 "" 的 extra 中。
 */
public class SDKBroadCastReceiver extends BroadcastReceiver {
    private static final String TAG = "SDKBroadCastReceiver";

    private static final String KEY_ERR_CODE = "";

    private final BaseObservable<BaseObserver> mObservable;

    public SDKBroadCastReceiver(BaseObservable<BaseObserver> observable) {
        mObservable = observable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || mObservable == null) {
            return;
        }
        int type = intent.getIntExtra("type", -1);
        LLog.d(TAG, "onReceive type = " + type);
        // -1 is the default when the intent has no "type" extra, so such broadcasts notify no one.
        if (type == -1) {
            return;
        }
        // Exceptions from toParams or from an observer are logged and swallowed here, so a bad
        // broadcast does not escape onReceive.
        try {
            mObservable.notifyObservers(toParams(type, intent));
        } catch (Exception e) {
            LLog.w(TAG, "onReceive error, type = " + type, e);
        }
    }

    private static Object[] toParams(int type, Intent intent) {
        // A missing "success" extra reads as success and a missing error code reads as 0.
        boolean success = intent.getBooleanExtra("success", true);
        int errCode = intent.getIntExtra(KEY_ERR_CODE, 0);
        switch (type) {
            case 3: // 登录
            case 6: // 切换账号
                // Index 1 holds false on failure but the uid on success, so observers must check
                // it before reading. For example, a failed login gives [3, false, loginType,
                // errCode] and a success gives [3, uid, token, loginType, region].
                if (!success) {
                    return new Object[]{type, false, loginType(intent), errCode};
                }
                // region is never null here; uid falls back to 0 and token may be null.
                return new Object[]{type, intent.getLongExtra("uid", 0L), intent.getStringExtra("token"),
                        loginType(intent), stringOrEmpty(intent.getStringExtra("region"))};
            case 4: // 绑定
                return new Object[]{type, success, intent.getLongExtra("uid", 0L), intent.getStringExtra("token"),
                        loginType(intent), errCode};
            case 5: { // 支付
                Object payType = intent.getSerializableExtra("pay_type");
                // A missing or foreign pay_type becomes PayType.TYPE_NONE, so index 4 always holds
                // a PayType.
                if (!(payType instanceof PayType)) {
                    payType = PayType.TYPE_NONE;
                }
                String status = intent.getStringExtra("cashier_pay_status");
                String extraData = intent.getStringExtra("cashier_pay_extra_data");
                String itemId = intent.getStringExtra("item_id");
                int quantity = intent.getIntExtra("quantity", 1);
                // The two cashier fields are appended only when both are present, giving 9
                // elements instead of 7.
                if (status != null && extraData != null) {
                    return new Object[]{type, success, errCode, itemId, payType, errCode, quantity, status, extraData};
                }
                return new Object[]{type, success, errCode, itemId, payType, errCode, quantity};
            }
            case 11: // 代金券
                return new Object[]{type, intent.getIntExtra("price", 0)};
            case 19:
            case 20: // 待消耗商品
                // The SKU array is passed as is and is null when the extra is missing.
                return new Object[]{type, intent.getStringArrayExtra("goods_skus")};
            case 25: // 二维码
                return new Object[]{type, success, intent.getStringExtra("qrcode_inside_path")};
            case 31: // 验证服务
                // The "error_code" extra wins; when it is absent, the shared error code is used.
                return new Object[]{type, success, intent.getStringExtra("token"), intent.getStringExtra("notify_result"),
                        intent.getIntExtra("error_code", errCode), intent.getStringExtra("flag")};
            case 37: // VIP 礼包
                return new Object[]{type, intent.getIntExtra("count", 0)};
            case 45: // 发送邮箱验证码
            case 46: // 绑定邮箱
                return new Object[]{type, success, errCode, stringOrEmpty(intent.getStringExtra("err_msg"))};
            case 47: // 机型评分
                return new Object[]{type, success, intent.getSerializableExtra("mobile_score")};
            case 48: // 三方用户信息
                return new Object[]{type, success, errCode, intent.getSerializableExtra("third_userinfo_list")};
            case 49: // 验证码
                return new Object[]{type, success, errCode, intent.getStringExtra("captcha_id")};
            case 52: // 保存自定义数据
            case 54: // 删除自定义数据
                return new Object[]{type, errCode};
            case 53: { // 读取自定义数据
                Object map = intent.getSerializableExtra("custom_data_map");
                // A missing map becomes an empty HashMap, so index 2 is never null.
                return new Object[]{type, errCode, map != null ? map : new HashMap<String, String>()};
            }
            case 55: // LAB
                return new Object[]{type, success, errCode, intent.getStringExtra("err_msg"), intent.getStringExtra("lab_data")};
            default: // 无参数的通知，例如 23/29 协议、24 封禁、33 浏览器关闭、51 快速登录失效
                return new Object[]{type};
        }
    }

    /**
     * Accepts a LoginType or an Integer code, which goes through LoginType.parseValue with -1 as
     * second argument; anything else gives LoginType.TYPE_NONE.
     */
    private static LoginType loginType(Intent intent) {
        Object value = intent.getSerializableExtra("login_type");
        if (value instanceof LoginType) {
            return (LoginType) value;
        }
        if (value instanceof Integer) {
            return LoginType.parseValue((Integer) value, -1);
        }
        return LoginType.TYPE_NONE;
    }

    private static String stringOrEmpty(String s) {
        return s == null ? "" : s;
    }
}
