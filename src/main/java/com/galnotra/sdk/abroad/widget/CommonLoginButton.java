/*
 * A RelativeLayout that serves as a login button. It holds one centered, single-line, bold,
 * ellipsized ShiftedTextView. At each layout pass, that inner view moves itself right by one
 * eleventh of the button background's intrinsic width. The text setters forward to the inner view.
 * Because the shift is read at layout time, a later background change takes effect on the next
 * layout.
 */
package com.galnotra.sdk.abroad.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.galnotra.sdk.R;

public class CommonLoginButton extends RelativeLayout {
    /**
     * This inner view is public and mutable, and it stays null when the button is built with a
     * null Context.
     */
    public ShiftedTextView textView;

    public CommonLoginButton(Context context) {
        super(context);
        initViews(context);
    }

    public CommonLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CommonLoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        if (null == context) {
            return;
        }

        // 创建一个内嵌文本框，通过布局将它居中显示；
        // 布局时再按背景宽度的1/11将其向右偏移
        textView = new ShiftedTextView(context);
        // A color state list lets the label color follow the button's pressed and enabled states.
        ColorStateList colorStateList = context.getResources().getColorStateList(R.color.lilith_sdk_abroad_login_btn_text_color);
        textView.setTextColor(colorStateList);

        int textSize = context.getResources().getDimensionPixelSize(R.dimen.lilith_sdk_abroad_login_text_size);
        // getDimensionPixelSize already returns pixels, so the PX unit stops the size from being
        // scaled a second time as sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setSingleLine();
        // A factor of 0.85 narrows glyphs horizontally so longer labels fit before ellipsizing.
        textView.setTextScaleX(.85f);
        textView.setIncludeFontPadding(false);
        // On small screens, if the text is too long, the end of the text will be replaced by ellipsis
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTypeface(Typeface.DEFAULT_BOLD);

        LayoutParams l = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The shift is applied after centering, so the label sits right of true center by the
        // shift width.
        l.addRule(CENTER_IN_PARENT);
        addView(textView, l);
    }

    /**
     * Set the text to a given string resource.
     *
     * @param resid The resource identifier of the text.
     */
    public void setText(int resid) {

        if (null != textView) {
            textView.setText(resid);
        }
    }

    /**
     * Sets the text that the inner text view is to display.
     *
     * @param text The text to display.
     */
    public void setText(CharSequence text) {
        if (null != textView) {
            textView.setText(text);
        }
    }

    /**
     * 设置文本颜色
     *
     * @param colorResId 颜色资源ID
     */
    public void setTextColor(int colorResId) {
        if (null != textView) {
            // This takes a color resource ID and resolves it to one fixed color, replacing the
            // state list set in initViews.
            textView.setTextColor(getResources().getColor(colorResId));
        }
    }

    public void setTextIncludeFontPadding(boolean includepad) {
        textView.setIncludeFontPadding(includepad);
    }

    public void setTextScaleX(float size) {
        textView.setTextScaleX(size);
    }

    private int getShiftWidth() {
        int w = 0;
        Drawable bg = getBackground();
        if (null != bg) {
            // For example, a 220 px wide background gives 220 / 11 = 20 px. A drawable without
            // intrinsic width reports -1, and (int)(-0.09) is 0, so there is no shift.
            w = (int) (bg.getIntrinsicWidth() * 1.f / 11);
        }
        return w;
    }

    /**
     * This is a non-static inner class so that layout can reach the enclosing button's background
     * through getShiftWidth.
     */
    public class ShiftedTextView extends AppCompatTextView {

        public ShiftedTextView(Context context) {
            super(context);
        }

        @Override
        public void layout(int l, int t, int r, int b) {
            int shift = getShiftWidth();
            // Both edges move by the same amount, so the width is kept and the whole label slides
            // right.
            super.layout(l + shift, t, r + shift, b);
        }
    }
}
