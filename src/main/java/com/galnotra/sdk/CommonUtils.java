package com.galnotra.sdk;

import android.app.AlertDialog;
import android.content.Context;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.error.IComplexError;
import com.galnotra.sdk.common.util.CommonWidgetUtils;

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

    public static void a(Context context, int errCode, IComplexError tip) {
        CommonWidgetUtils.handleCommonError(context, errCode, tip);
    }

    public static AlertDialog.Builder createDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }
}
