/*
 * Contract that maps a context, an error code and an account name to a message.
 */
package com.galnotra.sdk;

import android.content.Context;

/**
 * 旧版界面：由错误码得出提示文字，返回空时不提示
 */
public interface ErrorMessageResolver {
    String getErrorMessage(Context context, int errCode, String accountName);
}
