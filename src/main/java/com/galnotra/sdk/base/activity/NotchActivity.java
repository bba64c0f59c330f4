/*
 * The layout is inflated into the given container, which gets cutout padding from
 * NotchBaseActivity.applyCutoutPadding and then becomes the page content. onNotchLayoutApplied
 * runs last and, unless overridden, calls the empty hideBranding hook.
 */
package com.galnotra.sdk.base.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galnotra.sdk.base.BaseActivity;

/**
 * 适配刘海屏的页面基类：布局填入容器后避开刘海区域，再由 {@link #onNotchLayoutApplied()} 做布局完成后的处理
 */
public abstract class NotchActivity extends BaseActivity {

    /**
     * 把 layoutResID 填入 contentView 并设为页面内容
     */
    public void setContentView(ViewGroup contentView, int layoutResID) {
        // A null container falls back to the plain layout id and skips both the padding and
        // onNotchLayoutApplied.
        if (contentView == null) {
            super.setContentView(layoutResID);
            return;
        }
        LayoutInflater.from(this).inflate(layoutResID, contentView, true);
        NotchBaseActivity.applyCutoutPadding(contentView);
        super.setContentView(contentView);
        onNotchLayoutApplied();
    }

    /**
     * 布局完成后调用，默认处理品牌信息
     */
    public void onNotchLayoutApplied() {
        hideBranding(this);
    }

    /**
     * 按功能开关隐藏品牌信息，默认不处理
     */
    public void hideBranding(Context context) {
    }
}
