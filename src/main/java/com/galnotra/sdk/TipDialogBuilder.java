/*
 * Collects a message, a cancelable flag and up to two buttons, then shows them as an AlertDialog.
 * The setters only store values and return this, so they chain in any order. create and build add
 * nothing, and show does all the work. Clicks go through onClick, which hands the dialog to the
 * stored callback or, when there is none, dismisses it.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.AlertDialog;

import com.galnotra.sdk.common.callback.CommonDialogCallback;

/**
 * 旧版页面的提示对话框：文字加确定/取消按钮，按钮回调收到对话框本身，由回调决定是否关闭
 */
public class TipDialogBuilder {

    private final Activity mActivity;
    private String mMessage;
    /**
     * Defaults to true, so the back key can dismiss the dialog.
     */
    private boolean mCancelable = true;
    private String mPositiveText;
    /**
     * A null callback makes the button just dismiss the dialog.
     */
    private CommonDialogCallback mPositiveCallback;
    private String mNegativeText;
    private CommonDialogCallback mNegativeCallback;

    public TipDialogBuilder(Activity activity) {
        mActivity = activity;
    }

    public TipDialogBuilder setMessage(String message) {
        mMessage = message;
        return this;
    }

    public TipDialogBuilder setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return this;
    }

    public TipDialogBuilder setPositiveButton(String text, CommonDialogCallback callback) {
        mPositiveText = text;
        mPositiveCallback = callback;
        return this;
    }

    public TipDialogBuilder setNegativeButton(String text, CommonDialogCallback callback) {
        mNegativeText = text;
        mNegativeCallback = callback;
        return this;
    }

    public TipDialogBuilder setMessage(int messageRes) {
        return setMessage(mActivity.getString(messageRes));
    }

    /**
     * 只有一个“确定”按钮，点击关闭对话框
     */
    public TipDialogBuilder setSingleButton() {
        mPositiveText = mActivity.getString(R.string.lilith_sdk_new_confirm);
        // Clearing the callback makes the confirm button dismiss, and clearing the negative text
        // removes the second button.
        mPositiveCallback = null;
        mNegativeText = null;
        mNegativeCallback = null;
        return this;
    }

    public TipDialogBuilder hideCancelButton() {
        return setSingleButton();
    }

    public TipDialogBuilder setDefaultPositiveButton() {
        return setSingleButton();
    }

    public TipDialogBuilder create() {
        return this;
    }

    public TipDialogBuilder build() {
        return this;
    }

    /**
     * a, b, c and d call setMessage, setNegativeButton, setPositiveButton or setSingleButton, and
     * show.
     */
    public TipDialogBuilder a(String message) {
        return setMessage(message);
    }

    public TipDialogBuilder b(String text, CommonDialogCallback callback) {
        return setNegativeButton(text, callback);
    }

    public TipDialogBuilder c(String text, CommonDialogCallback callback) {
        return setPositiveButton(text, callback);
    }

    public TipDialogBuilder c() {
        return setSingleButton();
    }

    public AlertDialog d() {
        return show();
    }

    /**
     * 页面已结束时不显示，返回 null
     */
    public AlertDialog show() {
        // Nothing is shown for a missing or finishing activity, so callers must handle a null
        // result.
        if (mActivity == null || mActivity.isFinishing()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setMessage(mMessage)
                .setCancelable(mCancelable);
        if (mPositiveText != null) {
            // Passing a null listener still adds the button. Its real handler is attached once the
            // dialog shows.
            builder.setPositiveButton(mPositiveText, null);
        }
        if (mNegativeText != null) {
            builder.setNegativeButton(mNegativeText, null);
        }
        final AlertDialog dialog = builder.create();
        // getButton returns the buttons only after show. Replacing their click listeners bypasses
        // AlertDialog's auto-dismiss, so the callback decides whether the dialog closes.
        dialog.setOnShowListener(d -> {
            if (mPositiveText != null) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> onClick(dialog, mPositiveCallback));
            }
            if (mNegativeText != null) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> onClick(dialog, mNegativeCallback));
            }
        });
        dialog.show();
        return dialog;
    }

    private static void onClick(AlertDialog dialog, CommonDialogCallback callback) {
        if (callback != null) {
            callback.onResult(dialog);
        } else {
            dialog.dismiss();
        }
    }
}
