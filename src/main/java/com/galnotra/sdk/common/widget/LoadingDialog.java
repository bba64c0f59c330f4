/*
 * A loading dialog built entirely in code. A vertical LinearLayout with a rounded, translucent
 * black background holds a ProgressBar above a white TextView. The window background is made
 * transparent so only the rounded panel shows. The two setters return the dialog so calls can be
 * chained.
 */
package com.galnotra.sdk.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈 + 可选的一行文字
 */
public class LoadingDialog extends Dialog {

    private final TextView mTextView;

    public LoadingDialog(Context context, boolean cancelable) {
        super(context);
        // requestWindowFeature must be called before setContentView, so it runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        // Touches outside the dialog never dismiss it; whether Back dismisses it follows the
        // cancelable argument.
        setCanceledOnTouchOutside(false);

        float density = context.getResources().getDisplayMetrics().density;
        // Converts 16 dp to pixels; at density 3.0 this gives 48 px, and the cast drops any
        // fraction.
        int padding = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        // The ARGB value is black with alpha 0xCC out of 0xFF, so the panel is mostly opaque.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        root.setBackground(bg);

        root.addView(new ProgressBar(context));
        mTextView = new TextView(context);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setGravity(Gravity.CENTER);
        // Half the padding, 24 px at density 3.0, goes above the text to separate it from the
        // spinner.
        mTextView.setPadding(0, padding / 2, 0, 0);
        root.addView(mTextView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // Without this, the default dialog window background would show as a frame around the
            // rounded panel.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * An empty TextView still takes up one line plus its top padding. Hide it with
     * setTextVisibility(View.GONE) when there is no text.
     */
    public LoadingDialog setText(String text) {
        mTextView.setText(text);
        return this;
    }

    public LoadingDialog setTextVisibility(int visibility) {
        mTextView.setVisibility(visibility);
        return this;
    }
}
