/*
 * A TextView that shows up to three compound drawables (left, top and right), each drawn at a
 * pixel size read from XML attributes. Every constructor calls loadAttributes, which fills the
 * drawable and size fields. onMeasure sets each present drawable's bounds from those sizes, and
 * onDraw hands the drawables to the TextView. The setters only swap a drawable and invalidate; the
 * sizes read at construction stay as they are.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.galnotra.sdk.R;

/**
 * 带有 drawableLeft 的 TextView
 */
public class TextViewDrawable extends AppCompatTextView {

    /**
     * Kept so the int setters can look up drawables from resources.
     */
    public Context context;
    public Drawable topDrawable;
    public Drawable leftDrawable;
    public Drawable rightDrawable;
    /**
     * Pixel sizes are read once in loadAttributes. A size stays 0 when its drawable was absent
     * from the attributes, and no setter changes any size.
     */
    public int topDrawableWidth;
    public int topDrawableHeight;
    public int leftDrawableWidth;
    public int leftDrawableHeight;
    public int rightDrawableWidth;
    public int rightDrawableHeight;

    public TextViewDrawable(Context context) {
        super(context);
        this.context = context;
        loadAttributes(context, null);
    }

    public TextViewDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadAttributes(context, attrs);
    }

    public TextViewDrawable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        loadAttributes(context, attrs);
    }

    /**
     * A width and height are read only for a drawable that exists, and each defaults to 20dp
     * converted by dpToPx. The TypedArray is recycled at the end and must not be read after that.
     */
    private void loadAttributes(Context context, AttributeSet set) {
        TypedArray ta = context.obtainStyledAttributes(set, R.styleable.TextViewDrawable);
        leftDrawable = ta.getDrawable(R.styleable.TextViewDrawable_leftDrawable);
        rightDrawable = ta.getDrawable(R.styleable.TextViewDrawable_rightDrawable);
        topDrawable = ta.getDrawable(R.styleable.TextViewDrawable_topDrawable);
        if (leftDrawable != null) {
            leftDrawableWidth = ta.getDimensionPixelOffset(R.styleable.TextViewDrawable_leftDrawableWidth, dpToPx(context, 20));
            leftDrawableHeight = ta.getDimensionPixelOffset(R.styleable.TextViewDrawable_leftDrawableHeight, dpToPx(context, 20));
        }
        if (rightDrawable != null) {
            rightDrawableWidth = ta.getDimensionPixelOffset(R.styleable.TextViewDrawable_rightDrawableWidth, dpToPx(context, 20));
            rightDrawableHeight = ta.getDimensionPixelOffset(R.styleable.TextViewDrawable_rightDrawableHeight, dpToPx(context, 20));
        }
        if (topDrawable != null) {
            topDrawableWidth = ta.getDimensionPixelOffset(R.styleable.TextViewDrawable_topDrawableWidth, dpToPx(context, 20));
            topDrawableHeight = ta.getDimensionPixelOffset(R.styleable.TextViewDrawable_topDrawableHeight, dpToPx(context, 20));
        }
        ta.recycle();
    }

    /**
     * Converts dp to pixels, rounded to nearest. At density 2.75, 20dp gives 20 × 2.75 + 0.5 =
     * 55.5, which the cast cuts to 55.
     */
    public int dpToPx(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    public Drawable getDrawableLeft() {
        return leftDrawable;
    }

    public Drawable getDrawableTop() {
        return topDrawable;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This runs after super.onDraw, so drawables handed over here show from a later draw on.
        // The bottom slot is always passed as null.
        setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, null);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Bounds are set here, with origin 0,0 and the configured size, so a drawable given to a
        // setter gets its bounds only on the next measure pass.
        if (leftDrawable != null) {
            leftDrawable.setBounds(0, 0, leftDrawableWidth, leftDrawableHeight);
        }
        if (rightDrawable != null) {
            rightDrawable.setBounds(0, 0, rightDrawableWidth, rightDrawableHeight);
        }
        if (topDrawable != null) {
            topDrawable.setBounds(0, 0, topDrawableWidth, topDrawableHeight);
        }
    }

    /**
     * Replaces the top drawable, the same field that setDrawableTop sets.
     */
    public void setDrawable(Drawable drawable) {
        topDrawable = drawable;
        invalidate();
    }

    /**
     * Resolves the id through the context kept at construction.
     */
    public void setDrawableLeft(int drawableId) {
        leftDrawable = context.getResources().getDrawable(drawableId);
        invalidate();
    }

    public void setDrawableLeft(Drawable drawable) {
        leftDrawable = drawable;
        invalidate();
    }

    public void setDrawableRight(int drawableId) {
        rightDrawable = context.getResources().getDrawable(drawableId);
        invalidate();
    }

    public void setDrawableRight(Drawable drawable) {
        rightDrawable = drawable;
        invalidate();
    }

    public void setDrawableTop(int drawableId) {
        topDrawable = context.getResources().getDrawable(drawableId);
        invalidate();
    }

}
