/*
 * Wraps a dialog that may be null, so callers can check and close it without null checks of their
 * own.
 */
package com.galnotra.sdk;

import android.app.Dialog;

/**
 * 账号选择对话框的句柄
 */
public class AbroadLoginConnection {

    private final Dialog dialog;

    public AbroadLoginConnection(Dialog dialog) {
        this.dialog = dialog;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public boolean isActive() {
        return isShowing();
    }

    public void close() {
        // Dismissing only while the dialog is shown makes repeated close calls harmless.
        if (isShowing()) {
            dialog.dismiss();
        }
    }
}
