/*
 * Static aliases for older login screens that forward to CommonUtils. They show an error by code,
 * show one by code with a message, or create a plain dialog builder.
 */
package com.galnotra.sdk;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 旧版登录界面的错误对话框，同 {@link CommonUtils}
 */
public class DialogUtils {

    private DialogUtils() {
    }

    public static void showAlertDialogFromErrorCode(Context context, int errCode) {
        CommonUtils.showError(context, errCode);
    }

    public static void showAlertDialogWithMessage(Context context, int errCode, String errMsg, Object extra) {
        CommonUtils.showError(context, errCode, errMsg, extra);
    }

    public static AlertDialog.Builder createBuilder(Context context) {
        return CommonUtils.createDialogBuilder(context);
    }
}
