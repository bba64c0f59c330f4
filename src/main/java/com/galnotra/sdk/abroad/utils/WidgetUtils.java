/*
 * Static input checks for the login screens. Each check method gets a verdict from CommonUtils,
 * shows a short centered toast when the input fails and an Activity is given, and returns the
 * verdict unchanged. A null Activity turns any check into a silent test, which VerifyWidget relies
 * on. The handleCommonError overloads all end in the six-argument version, which turns an error
 * code into a message and shows it only when the message is non-empty.
 */
package com.galnotra.sdk.abroad.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.R;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.DefaultErrorMessageResolver;
import com.galnotra.sdk.ErrorMessageResolver;
import com.galnotra.sdk.CommonUtils;

/**
 * 登录界面，跟UI控件有关的工具类
 */
public class WidgetUtils {

	/**
	 * 当密码不合法时，弹框提示
	 * 
	 * @param activity
	 *            调用的Activity实例
	 * @param password
	 *            用户输入的密码
	 * @return true：密码合法；false密码不合法
	 */
	public static boolean checkPasswordValid(Activity activity, CharSequence password) {
		// The validity rule lives in CommonUtils. The "6" and "16" below only fill the message
		// text.
		boolean pwdValid = CommonUtils.isPasswordValid(password);
		if (!pwdValid && null != activity) {
			// 密码长度为6-16位字符
			CommonToast.makeCommonText(
					activity,
					activity.getString(R.string.lilith_sdk_abroad_err_password_char,
							"6", "16"),
					Toast.LENGTH_SHORT).showAtCenter();
		}
		return pwdValid;
	}

	public static boolean checkPlayerIdValid(Activity activity, CharSequence player_id) {
		// A null player ID is passed on as null rather than calling toString on it.
		boolean playerIdValid = CommonUtils.isPlayerIdValid(null == player_id ? null : player_id.toString());
		if (!playerIdValid && activity != null) {
			// 提示玩家ID的长度要求(6~16位)及可用的字符
			StringBuilder sb = new StringBuilder();
			// The allowed-symbol collection is joined into one string in its iteration order for
			// the message, so holding '_' and '-' would yield "_-".
			for (Character c : CommonUtils.playerIdSymbols) {
				sb.append(c);
			}

			CommonToast.makeCommonText(
					activity,
					activity.getString(R.string.lilith_sdk_abroad_err_player_id_char,
							"6", "16",
							sb.toString()),
					Toast.LENGTH_SHORT).showAtCenter();
		}
		return playerIdValid;
	}

	/**
	 * 当用户协议未勾选时，弹框提示
	 * 
	 * @param activity
	 *            调用的Activity实例
	 * @param isAgree 是否同意协议
	 * @return true如果用户已同意协议；否则false
	 */
	public static boolean checkProtocolValid(Activity activity, boolean isAgree) {
		// No lookup is done here; the caller's agreement flag is the verdict.
		boolean isValid = isAgree;
		if (!isValid && null != activity) {
			CommonToast.makeCommonText(activity,
						R.string.lilith_sdk_abroad_err_protocol,
						Toast.LENGTH_SHORT).showAtCenter();
		}

		return isValid;
	}

	/**
	 * 验证码不合法时，弹框提示
	 */
	public static boolean checkVerifyCodeValid(Activity activity, CharSequence verifyCode) {
		boolean res = CommonUtils.isVerifyCodeValid(verifyCode);
		if (!res && null != activity) {
			// The length 6 is passed as an int format argument, unlike the string arguments in the
			// other checks.
			CommonToast.makeCommonText(
					activity,
					activity
								.getString(R.string.lilith_sdk_abroad_err_verify_code_format,
										6),
					Toast.LENGTH_SHORT).showAtCenter();
		}

		return res;
	}

    public static void handleCommonError(Context context, int result) {
        // This short form uses an empty account name, a null login type and the default resolver.
        boolean shouldTip = false;
        handleCommonError(context, result, "", null, shouldTip);
    }

    /**
     * 根据错误码， 处理一些公共的信息提示
     */
    public static void handleCommonError(Context context, int result,
                                         String playerId, LoginType loginType, boolean shouldTip) {
        // A null customHandler here makes the final overload fall back to
        // DefaultErrorMessageResolver.
        handleCommonError(context, result, playerId, loginType, shouldTip, null);
    }

    /**
     * 根据错误码， 处理一些公共的信息提示
     *
     * @param context       调用此接口的Context；如果是{@code null}，说明无需做任何事
     * @param result        错误码
     * @param accountName   用户账号(如玩家ID)
     * @param loginType     注册/登录类型
     * @param shouldTip     是否弹框提示（当前未使用）
     * @param customHandler 自定义错误处理，可以是{@code null}
     */
    public static void handleCommonError(Context context, int result, String accountName,
                                         LoginType loginType, boolean shouldTip,
                                         ErrorMessageResolver customHandler) {
        if (null == context) {
            return;
        }

        String msg = "";
        if (null != customHandler) {
            // The custom resolver fully replaces the default one, so it alone decides the message
            // for every code.
            msg = customHandler.getErrorMessage(context, result, accountName);
        } else {   // 未指定自定义错误处理时，使用默认的错误处理
            msg = new DefaultErrorMessageResolver().getErrorMessage(context, result, accountName);
        }

        // A resolver can suppress the toast for a code by returning null or an empty string.
        if (!TextUtils.isEmpty(msg)) {
            CommonToast.makeCommonText(context, msg, Toast.LENGTH_SHORT).showAtCenter();
        }
    }

}
