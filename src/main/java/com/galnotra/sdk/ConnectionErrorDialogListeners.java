/*
 * Error tip that gives the connection-error text with the code inserted, but only for code -2. Any
 * other code gets null, e.g. 500 yields null.
 */
package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.common.error.IComplexError;

/**
 * 网络连接错误时的提示（旧版错误对话框的第 5 个参数）；其他错误码返回 null，由调用方的文案提示
 */
public class ConnectionErrorDialogListeners implements IComplexError {

    public static final ConnectionErrorDialogListeners INSTANCE = new ConnectionErrorDialogListeners();
    public static final ConnectionErrorDialogListeners a = INSTANCE;
    /** HttpsEngine 的网络连接失败码 */
    private static final int ERR_NETWORK = -2;

    @Override
    public String getErrorMsg(Context context, int errCode) {
        return errCode == ERR_NETWORK ? context.getString(R.string.lilith_sdk_abroad_err_connection, String.valueOf(errCode)) : null;
    }
}
