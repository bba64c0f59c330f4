package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.common.error.IComplexError;

/**
 * 网络连接错误时的提示（旧版错误对话框的第 5 个参数）
 */
public class ConnectionErrorDialogListeners implements IComplexError {

    public static final ConnectionErrorDialogListeners INSTANCE = new ConnectionErrorDialogListeners();
    public static final ConnectionErrorDialogListeners a = INSTANCE;

    @Override
    public String getErrorMsg(Context context, int errCode) {
        return context.getString(R.string.lilith_sdk_abroad_err_connection);
    }
}
