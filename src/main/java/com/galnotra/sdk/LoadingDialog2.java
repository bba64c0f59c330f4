/*
 * Builds a title-less, non-cancelable progress dialog entirely in code. The content is a vertical,
 * centred panel with a rounded translucent black background, a ProgressBar, and a message TextView
 * hidden until text is set. The window background is made transparent so only the rounded panel
 * shows. Sizes are given in dp and converted to pixels for the device.
 */
package com.galnotra.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 旧版页面使用的加载中弹窗：转圈加可选文字，不可取消
 */
public class LoadingDialog2 extends Dialog {

    private final TextView mMessageView;

    public LoadingDialog2(Context context) {
        super(context);
        // Must run before setContentView, because window features cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // getWindow can be null for a dialog, so the background is set only when a window exists.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        int padding = dp(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(context, 8));
        // Alpha CC (204 of 255, about 80%) over black.
        bg.setColor(Color.parseColor("#CC000000"));
        root.setBackground(bg);
        root.addView(new ProgressBar(context));
        mMessageView = new TextView(context);
        mMessageView.setTextColor(Color.WHITE);
        mMessageView.setGravity(Gravity.CENTER);
        mMessageView.setPadding(0, dp(context, 12), 0, 0);
        // Hidden by default, so a dialog without a message shows just the spinner.
        mMessageView.setVisibility(View.GONE);
        root.addView(mMessageView);
        setContentView(root);
    }

    /**
     * @param cancelable 是否可由返回键取消
     */
    public LoadingDialog2(Context context, boolean cancelable) {
        this(context);
        // Runs after the other constructor, so this value replaces its setCancelable(false).
        setCancelable(cancelable);
    }

    public LoadingDialog2 setMessage(int resId) {
        // Returns this for chaining, unlike the String overload. An unknown resource id throws
        // from getString.
        setMessage(getContext().getString(resId));
        return this;
    }

    /**
     * 空文字时只显示转圈
     */
    public void setMessage(String message) {
        mMessageView.setText(message);
        // Null or "" hides the view again, so the dialog can switch back to spinner-only.
        mMessageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    private static int dp(Context context, float value) {
        // Example: 20dp at density 2.0 gives 40 px. The float result is truncated by the cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
