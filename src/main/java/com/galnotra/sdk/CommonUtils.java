/*
 * Static helpers for older screens. Many error-display aliases all end in
 * CommonWidgetUtils.handleCommonError. There are also checks for player IDs, passwords and
 * verification codes, and a setter for an edit text's right-hand icon. The extra argument is
 * accepted but never passed on, and showLoginError drops its login type. So the aliases differ
 * only in whether a message and a fallback tip reach handleCommonError.
 */
package com.galnotra.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.error.IComplexError;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.FormatValidator;

import java.util.Set;

/**
 * 旧版界面的错误提示，转交 {@link CommonWidgetUtils}。第 4 个参数各界面都传 null；
 * 第 5 个参数给出没有对应文案时的提示。
 */
public class CommonUtils {

    private CommonUtils() {
    }

    public static void showError(Context context, int errCode) {
        CommonWidgetUtils.handleCommonError(context, errCode);
    }

    /**
     * extra is ignored; only the code and the message go on.
     */
    public static void showError(Context context, int errCode, String errMsg, Object extra) {
        CommonWidgetUtils.handleCommonError(context, errCode, errMsg);
    }

    public static void showError(Context context, int errCode, String errMsg, Object extra, IComplexError tip) {
        CommonWidgetUtils.handleCommonError(context, errCode, errMsg, tip);
    }

    public static void showErrorWithMessage(Context context, int errCode, String errMsg, Object extra) {
        showError(context, errCode, errMsg, extra);
    }

    public static void showErrorMessage(Context context, int errCode, String errMsg, Object extra) {
        showError(context, errCode, errMsg, extra);
    }

    public static void showErrorToast(Context context, int errCode) {
        showError(context, errCode);
    }

    public static void showErrorCode(Context context, int errCode) {
        showError(context, errCode);
    }

    /**
     * loginType is not used, so this behaves like showError with a message.
     */
    public static void showLoginError(Context context, int errCode, String errMsg, LoginType loginType) {
        showError(context, errCode, errMsg, null);
    }

    public static void showErrorDialog(Context context, int errCode, String errMsg, Object extra) {
        showError(context, errCode, errMsg, extra);
    }

    public static void showErrorDialog(Context context, int errCode, String errMsg, Object extra, IComplexError tip) {
        showError(context, errCode, errMsg, extra, tip);
    }

    public static void showErrorDialogWithResolver(Context context, int errCode, String errMsg, Object extra, IComplexError tip) {
        showError(context, errCode, errMsg, extra, tip);
    }

    public static void showErrorDialogWithListener(Context context, int errCode, String errMsg, Object extra, IComplexError tip) {
        showError(context, errCode, errMsg, extra, tip);
    }

    public static void a(Context context, int errCode, String errMsg, Object extra) {
        showError(context, errCode, errMsg, extra);
    }

    public static void a(Context context, int errCode, String errMsg, Object extra, IComplexError tip) {
        showError(context, errCode, errMsg, extra, tip);
    }

    /**
     * Passes the code and the tip only, with no message.
     */
    public static void a(Context context, int errCode, IComplexError tip) {
        CommonWidgetUtils.handleCommonError(context, errCode, tip);
    }

    /**
     * A plain builder on context; no SDK style is applied here.
     */
    public static AlertDialog.Builder createDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static void showErrorTip(Context context, int errCode) {
        showError(context, errCode);
    }

    /**
     * 玩家 ID 中除字母和数字外可用的符号
     */
    public static final Set<Character> playerIdSymbols = FormatValidator.SPECIAL_CHARSET;

    /**
     * Null is rejected here before FormatValidator sees it.
     */
    public static boolean isPasswordValid(CharSequence password) {
        return password != null && FormatValidator.checkPasswordValid(password);
    }

    /**
     * 玩家 ID：6-16 位，字母、数字及 {@link #playerIdSymbols}
     */
    public static boolean isPlayerIdValid(String playerId) {
        // Length counts UTF-16 chars: lengths 6 and 16 pass, 5 and 17 fail.
        if (playerId == null || playerId.length() < 6 || playerId.length() > 16) {
            return false;
        }
        for (char c : playerId.toCharArray()) {
            // Only ASCII letters and digits count; Character.isLetterOrDigit would also accept
            // letters from other scripts. Example: "ab_123" passes only if '_' is in
            // playerIdSymbols.
            boolean letterOrDigit = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
            if (!letterOrDigit && !playerIdSymbols.contains(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike isPasswordValid, there is no null check here, so null is left to FormatValidator.
     */
    public static boolean isVerifyCodeValid(CharSequence verifyCode) {
        return FormatValidator.checkVerifyCodeValid(verifyCode);
    }

    /**
     * 输入框右侧显示的图标
     */
    public static void setEditDrawable(EditText editText, Drawable drawable) {
        if (drawable != null) {
            // setCompoundDrawables draws nothing unless bounds are set, so they are set to the
            // intrinsic size. Any left, top or bottom drawable is removed, and null clears the
            // right one.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        editText.setCompoundDrawables(null, null, drawable, null);
    }
}
