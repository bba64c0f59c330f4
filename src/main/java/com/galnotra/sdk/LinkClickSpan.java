/*
 * Abstract span that re-declares LinkSpan's onClick as abstract, so every concrete subclass must
 * supply the click handling.
 */
package com.galnotra.sdk;

import android.view.View;

import com.galnotra.sdk.base.ui.text.LinkSpan;

/**
 * 可点击的链接文字（无下划线），点击由子类处理
 */
public abstract class LinkClickSpan extends LinkSpan {

    @Override
    public abstract void onClick(View widget);
}
