/*
 * setContentView(View, int) here only colours the container and arms the cutout padding; it sets
 * no content, so the page still calls setContentView(View) itself.
 */
package com.galnotra.sdk.base.activity;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.galnotra.sdk.base.BaseActivity;

/**
 * 适配刘海屏的页面基类：内容避开刘海（display cutout）区域，刘海处显示指定颜色
 */
public abstract class NotchBaseActivity extends BaseActivity {

    /**
     * 指定避开刘海的容器（页面内容中的一个 View，页面内容随后用 setContentView(View) 设置）
     *
     * @param container 避开刘海区域的容器
     * @param colorRes  刘海区域（容器背景）的颜色资源
     */
    public void setContentView(View container, int colorRes) {
        // A colorRes of 0 keeps the container's current background.
        if (container != null && colorRes != 0) {
            container.setBackgroundColor(ContextCompat.getColor(this, colorRes));
        }
        applyCutoutPadding(container);
    }

    static void applyCutoutPadding(View view) {
        if (view == null) {
            return;
        }
        // The padding at call time is captured once, so each insets pass adds the cutout to the
        // same base. Left padding 16 with a cutout of 80 gives 96 on every pass instead of
        // growing.
        final int left = view.getPaddingLeft();
        final int top = view.getPaddingTop();
        final int right = view.getPaddingRight();
        final int bottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
            v.setPadding(left + cutout.left, top + cutout.top, right + cutout.right, bottom + cutout.bottom);
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });
        ViewCompat.requestApplyInsets(view);
    }
}
