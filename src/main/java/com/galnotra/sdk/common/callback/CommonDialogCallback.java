/*
 * Single-method listener, so Java and Kotlin callers can pass a lambda.
 */
package com.galnotra.sdk.common.callback;

import android.app.AlertDialog;

/**
 * 对话框按钮点击回调，参数为所在对话框
 */
public interface CommonDialogCallback {
    void onResult(AlertDialog dialog);
}
