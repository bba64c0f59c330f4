/*
 * Wraps another listener and forwards only clicks spaced at least MIN_INTERVAL_MS apart, timed by
 * the monotonic elapsedRealtime clock.
 */
package com.galnotra.sdk.base.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：距上次转交的点击不足 {@link #MIN_INTERVAL_MS} 的点击被忽略
 */
public class SingleClickListener implements View.OnClickListener {

    public static final long MIN_INTERVAL_MS = 500L;

    private final View.OnClickListener mListener;
    private long mLastClickTime = 0L;

    public SingleClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A timer of 0 means no click has been forwarded yet. Ignored clicks don't move the timer:
        // clicks at 1000, 1300 and 1600 ms forward the first and the third.
        if (mLastClickTime != 0L && now - mLastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        mLastClickTime = now;
        if (mListener != null) {
            mListener.onClick(v);
        }
    }
}
