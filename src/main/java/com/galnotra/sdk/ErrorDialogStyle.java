/*
 * Stateless IComplexError whose getErrorMsg returns null for every code and context. INSTANCE and
 * DEFAULT name the same shared object.
 */
package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.common.error.IComplexError;

/**
 * 默认提示：按错误码的通用文案（旧版错误对话框的第 5 个参数）
 */
public class ErrorDialogStyle implements IComplexError {

    public static final ErrorDialogStyle INSTANCE = new ErrorDialogStyle();
    public static final ErrorDialogStyle DEFAULT = INSTANCE;

    @Override
    public String getErrorMsg(Context context, int errCode) {
        return null;
    }
}
