/*
 * Each instance keeps its own timer, separate from any SingleClickListener; only the interval
 * constant is shared.
 */
package com.galnotra.sdk.base.listener;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/**
 * 列表项点击防抖：间隔不足 {@link SingleClickListener#MIN_INTERVAL_MS} 的点击被忽略
 */
public class SingleItemClickListener implements AdapterView.OnItemClickListener {

    private final AdapterView.OnItemClickListener mListener;
    private long mLastClick;

    public SingleItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.elapsedRealtime();
        // A timer of 0 means no tap yet, so the first tap always passes. A second tap 499 ms after
        // a forwarded one is dropped, while one at 500 ms passes.
        if (mLastClick != 0L && now - mLastClick < SingleClickListener.MIN_INTERVAL_MS) {
            return;
        }
        mLastClick = now;
        mListener.onItemClick(parent, view, position, id);
    }
}
