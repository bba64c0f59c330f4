/*
 * Turns a domestic server error code into user-facing text and shows it as a long toast centered
 * on screen. The switch maps known codes to string resources or fixed text, and several codes
 * share one message through grouped case labels. Any unlisted code uses the caller's extra message
 * or a ServerErrorMsg lookup. When a toast is requested and that finds nothing, it falls back to a
 * generic resource that already contains the code. Unless that fallback was used, the code is then
 * joined onto the text by CommonWidgetUtils.jointMsgAndCode. A toast appears whenever the final
 * text is non-empty, so showToast only decides whether the unknown-code fallback is used.
 */
package com.galnotra.sdk.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.R;
import com.galnotra.sdk.common.error.ServerErrorMsg;
import com.galnotra.sdk.common.widget.CommonToast;

/**国内SDK用于处理异常信息提示的工具类*/
public class DomesticWidgetUtils {

    /**
     * 根据错误码提示异常信息
     * @param context
     * @param errCode
     */
    public static void handleCommonError(Context context, int errCode, String errMsgExt, boolean showToast) {
        // With a null context nothing is looked up, shown or logged.
        if (context == null) {
            return;
        }
        //记录最终提示给用户的信息
        String errDescription = null;
        /**
         * 为true时最终信息不再拼接错误码
         * */
        boolean hasErrorCode = false;
        // For example, -3 and 107 fall through to the same token message, and 137 and 11006 share
        // the bind-forbidden message.
        switch (errCode) {
            case -3:
            case 107:
                errDescription = context.getString(R.string.lilith_sdk_domestic_err_token_illegal);
                break;
            case -2:
                errDescription = context.getString(R.string.lilith_sdk_domestic_err_network);
                break;
            // Code 0 sets no message, so whether anything is shown depends only on what
            // jointMsgAndCode returns for a null message.
            case 0:
                break;
            case 101:
                errDescription = context.getString(R.string.lilith_sdk_domestic_err_user_not_found);
                break;
            case 103:
                errDescription = context.getString(R.string.lilith_sdk_domestic_err_user_registered);
                break;
            case 127:
            case 12013:
                errDescription = context.getString(R.string.lilith_sdk_domestic_identify_check_unpass);
                break;
            case 132:
                errDescription = context.getString(R.string.lilith_sdk_err_send_code_error);
                break;
            case 134:
                errDescription = context.getString(R.string.lilith_sdk_err_sms_limit);
                break;
            case 137:
            case 11006:
                errDescription = context.getString(R.string.lilith_sdk_sp_uiless_domestic_bind_user_forbidden);
                break;
            case 140:
                errDescription = context.getString(R.string.lilith_sdk_domestic_identify_already);
                break;
            case 141:
                errDescription = context.getString(R.string.lilith_sdk_domestic_identify_userid_too_much);
                break;
            case 142:
                errDescription = context.getString(R.string.lilith_sdk_domestic_identify_too_much);
                break;
            case 158:
                errDescription = context.getString(R.string.lilith_sdk_domestic_identify_account_has_bind);
                break;
            case 164:
                errDescription = context.getString(R.string.lilith_sdk_domestic_update_ali_error_no_platform_account);
                break;
            case 165:
                errDescription = context.getString(R.string.lilith_sdk_domestic_update_ali_error_has_bound);
                break;
            case 204:
                errDescription = context.getString(R.string.lilith_sdk_domestic_no_identity_info);
                break;
            case 211:
                errDescription = context.getString(R.string.lilith_sdk_domestic_faceid_identity_error);
                break;
            case 901:
            case 902:
            case 903:
            case 904:
            case 905:
            case 906:
            case 907:
            case 908:
            case 909:
            case 910:
            case 1001:
                // These literal strings bypass string resources, so unlike the cases above they do
                // not follow the device language.
                errDescription = "服务器内部错误，请联系客服处理。";
                break;
            case 11008:
            case 12110:
                errDescription = "验证码发送失败，请稍后再试。";
                break;
            case 11009:
                errDescription = "发送验证码过于频繁，请稍后再试。";
                break;
            case 11010:
            case 11023:
            case 11401:
                errDescription = "验证码错误，请重新输入。";
                break;
            case 11013:
            case 11014:
                errDescription = "手机号码与当前账号不匹配。";
                break;
            case 11022:
                errDescription = "验证码发送次数已达上限，请联系客服处理。";
                break;
            case 11028:
                errDescription = "验证未通过，请重试。";
                break;
            case 11029:
                errDescription = "验证码尝试错误次数已达上限，请稍后再次尝试。";
                break;
            case 11031:
            case 11032:
            case 11034:
                errDescription = "免验证码授权失败。";
                break;
            case 11402:
            case 11403:
                errDescription = "你需要验证当前已绑定的社交账号，才能继续此功能。";
                break;
            case 11404:
                errDescription = "校验失败";
                break;
            case 11406:
                errDescription = "绑定失败，请重试。";
                break;
            case 12003:
                errDescription = "您当前的账号已有其他绑定关系，请勿重复操作。";
                break;
            case 12004:
            case 12005:
                errDescription = "请求参数错误，请联系客服处理。";
                break;
            case 12010:
                errDescription = "当前账号不存在，请联系客服处理。";
                break;
            case 12014:
            case 12015:
                errDescription = "当前账号已完成实名认证。";
                break;
            case 12016:
            case 12017:
                errDescription = "账号状态异常，请联系客服处理。";
                break;
            case 12019:
                errDescription = "实名失败次数已达上限。";
                break;
            case 12020:
                errDescription = "账号注销失败，请稍后再次尝试或联系客服。";
                break;
            case 12021:
                errDescription = "抱歉，你的账号激活请求失败，请稍后再次尝试或联系客服。";
                break;
            case 12107:
                errDescription = "实名认证操作过于频繁，请稍后再试。";
                break;
            case 12906:
                errDescription = "账号未绑定Lilith账号";
                break;
            case 13001:
                errDescription = "订单票据验证失败。";
                break;
            case 13002:
                errDescription = "微信支付失败。";
                break;
            case 13004:
                errDescription = "支付宝支付失败。";
                break;
            case 13020:
                errDescription = "操作过于频繁，请稍后再试。";
                break;
            case 13024:
            case 13025:
                errDescription = "当前支付存在风险，请联系客服。";
                break;
            case 13026:
                errDescription = "当前账号已解约免密支付。如需使用免密支付请重新进行签约。";
                break;
            case 13027:
                errDescription = "支付宝免密解约失败";
                break;
            case 13028:
                errDescription = "已完成支付宝免密支付签约。";
                break;
            case 13029:
                errDescription = "创建订单失败，请稍后再次尝试。";
                break;
            default:
                /**
                 * 优先使用传入的错误信息，否则根据错误码查找服务端错误信息
                 */
                if (TextUtils.isEmpty(errMsgExt)) {
                    // An empty extra message is normalized to null so that both forms go to the
                    // server lookup below.
                    errMsgExt = null;
                }
                // For example, an unlisted code 999 with errMsgExt "abc" shows "abc", while with
                // an empty or null errMsgExt it uses ServerErrorMsg.get(999).
                errDescription = TextUtils.isEmpty(errMsgExt) ? ServerErrorMsg.get(errCode) : errMsgExt;
                // If showToast is false and nothing was found, errDescription stays empty and the
                // generic fallback is skipped.
                if (showToast && TextUtils.isEmpty(errDescription)) {
                    //未匹配到错误信息时提示未知错误,其中已包含错误码
                    errDescription = context.getString(R.string.lilith_sdk_domestic_err_unknown, errCode + "");
                    // The generic text already embeds the code, so this flag stops the code from
                    // being appended a second time below.
                    hasErrorCode = true;
                }
                break;
        }

        if (!hasErrorCode){
            // Every path except the generic fallback goes through here, including all listed
            // codes.
            errDescription = CommonWidgetUtils.jointMsgAndCode(errDescription, errCode);
        }
        if (!TextUtils.isEmpty(errDescription)) {
            CommonToast.makeCommonText(context, errDescription, Toast.LENGTH_LONG).showAtCenter();
            // The message is logged only when a toast was actually shown.
            LLog.d("WidgetUtils", "errMsg = " + errDescription);
        }
    }

    public static void handleCommonError(Context context, int errCode){
        // Passes no extra message and enables the toast, so an unlisted code with no server text
        // still shows the generic message with its code.
        handleCommonError(context, errCode, null, true);
    }
}
