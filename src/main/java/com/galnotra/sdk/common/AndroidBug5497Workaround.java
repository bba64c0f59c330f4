/*
 * Resizes the activity's root content child so a soft keyboard does not cover it, choosing one of
 * two strategies by API level. Below Android 11 (API 30), a global layout listener compares the
 * visible window frame with the root view height and sets the child's height directly. From API 30
 * on, an insets listener reads the IME inset, and a layout-change listener on the content frame
 * asks for insets again whenever the frame's height changes. Both paths write the child's
 * FrameLayout.LayoutParams height and request layout only when that height differs.
 * updateOriginalViewHeight re-reads the child and restores the first captured height.
 */
package com.galnotra.sdk.common;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.galnotra.sdk.common.util.LLog;

/**
 * Android bug 5497 软键盘遮挡布局 处理方案
 *
 * Android 11 以下使用 ViewTreeObserver 观察者，根据可见区域的高度变化适配布局。
 * Android 11+ 根据 IME inset 计算 content view 的可用高度，适配输入法挡住输入框的问题。
 */
public class AndroidBug5497Workaround {

    private static final String TAG = "AndroidBug5497Workaround";

    /**
     * Construction registers every listener, so the instance needs no further calls; it only has
     * to be kept if updateOriginalViewHeight will be called later.
     */
    public static AndroidBug5497Workaround assistActivity(Activity activity) {
        return new AndroidBug5497Workaround(activity);
    }

    private View mChildOfContent;
    private FrameLayout mContent;
    /**
     * Integer.MIN_VALUE means no height has been captured yet; the first captured value is kept
     * for the object's lifetime.
     */
    private int mOriginalLayoutHeight = Integer.MIN_VALUE;
    private Activity mActivity;
    /**
     * Held so that updateOriginalViewHeight can move it to a replacement child; it stays null
     * below API 30.
     */
    private OnApplyWindowInsetsListener mInsetsListener;

    private AndroidBug5497Workaround(Activity activity) {
        handleInputAreaHidden(activity);
    }

    private void handleInputAreaHidden (Activity activity) {
        // This must run first because it fills mChildOfContent and mContent, which everything
        // below uses. If the child is missing, no listener is registered here, and later
        // updateOriginalViewHeight calls do not register any either.
        updateOriginalViewHeight(activity);
        if (mChildOfContent == null) {
            LLog.w(TAG, "handleInputAreaHidden: content view not ready, listener skipped");
            return;
        }

        // Exactly one of this branch and the next one runs, because one predicate is the negation
        // of the other.
        if (shouldRegisterGlobalLayoutListener(Build.VERSION.SDK_INT)) {
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {
                                AndroidBug5497Workaround.this.checkHeightDifference();
                            } catch (Exception e) {
                                LLog.e(TAG, "onGlobalLayout", e);
                            }
                        }
                    });
        }

        // content 容器高度变化时重新请求 insets，由 insets 回调计算可用高度
        if (shouldUseContentImeAlgorithm(Build.VERSION.SDK_INT)) {
            mContent.addOnLayoutChangeListener((v, left, top, right , bottom, oldLeft, oldTop, oldRight, oldBottom ) -> {
                // An unchanged height, such as a pure move, leaves the available space the same,
                // so no insets pass is requested.
                if (bottom - top == oldBottom - oldTop) {
                    return;
                }
                requestApplyInsets();
            });
            mInsetsListener = (v, insets) -> {
                try {
                    Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
                    int currentImeHeight = normalizeImeHeight(
                            insets.isVisible(WindowInsetsCompat.Type.ime()), ime.bottom);
                    // applyAvailableHeight is called inside this log message, so the resize
                    // happens while the string is built; removing the log line would also remove
                    // the resize.
                    LLog.d(TAG, "currentImeHeight = " + currentImeHeight
                            + ", targetHeight = " + applyAvailableHeight(currentImeHeight));
                } catch (Exception e) {
                    LLog.e(TAG, "onApplyWindowInsets", e);
                }
                // The insets are returned as they were received, with nothing consumed.
                return insets;
            };
            ViewCompat.setOnApplyWindowInsetsListener(mChildOfContent, mInsetsListener);
            // This first request sets the height without waiting for the first layout change of
            // the content frame.
            requestApplyInsets();
        }
    }

    private void checkHeightDifference() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);

        int usableHeightNow = r.bottom - r.top;
        int viewRootHeight = mChildOfContent.getRootView().getHeight();

        int heightDifference = viewRootHeight - usableHeightNow; // 用键盘为例，表示键盘高度
        // Example: a root of 2000 and a visible frame of 1200 give a difference of 800, which is
        // above 500, so the keyboard counts as open; a difference of 100 counts as closed.
        boolean opened = heightDifference > (viewRootHeight / 4); // 高度差大于根 view 高度的 1/4 时视为键盘打开

        FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) (mChildOfContent.getLayoutParams());
        final int leftHeight; // 剩余可用高度
        if (opened) {
            // With a status bar of 60, the example gives 2000 - 800 + 60 = 1260. When closed, the
            // height goes back to the full root height.
            leftHeight = viewRootHeight - heightDifference + getStatusBarHeight();
        } else {
            leftHeight = viewRootHeight;
        }
        // requestLayout triggers another global layout pass, so writing only on a change lets the
        // next pass find the same height and stop.
        if (layoutParam.height != leftHeight) {
            layoutParam.height = leftHeight;
            mChildOfContent.requestLayout();
        }
    }

    /**
     * A null activity makes this a no-op. Otherwise it re-reads the first child of
     * android.R.id.content and skips if that child is absent or its LayoutParams are not
     * FrameLayout.LayoutParams, which every cast in this class relies on.
     */
    public void updateOriginalViewHeight(Activity activity) {
        if (activity != null) {
            mActivity = activity;
            FrameLayout content = activity.findViewById(android.R.id.content);
            View childView = content != null ? content.getChildAt(0) : null;
            if (childView == null) {
                LLog.w(TAG, "updateOriginalViewHeight: content child not ready, skip");
                return;
            }
            if (!(childView.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
                LLog.w(TAG, "updateOriginalViewHeight: unexpected LayoutParams, skip");
                return;
            }
            mContent = content;
            // When the child has been replaced, the insets listener is detached from the old view
            // and attached to the new one.
            if (mInsetsListener != null && mChildOfContent != null && mChildOfContent != childView) {
                ViewCompat.setOnApplyWindowInsetsListener(mChildOfContent, null);
                ViewCompat.setOnApplyWindowInsetsListener(childView, mInsetsListener);
            }
            mChildOfContent = childView;
            FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
            // 记录首次的原始布局高度，之后恢复到该高度
            if (mOriginalLayoutHeight == Integer.MIN_VALUE) {
                mOriginalLayoutHeight = layoutParam.height;
            }
            // Restores the first captured height, which undoes any keyboard resize.
            if (layoutParam.height != mOriginalLayoutHeight) {
                layoutParam.height = mOriginalLayoutHeight;
                mChildOfContent.requestLayout();
            }
            if (shouldUseContentImeAlgorithm(Build.VERSION.SDK_INT)) {
                requestApplyInsets();
            }
        }
    }

    private void requestApplyInsets() {
        View contentView = mChildOfContent;
        if (contentView == null) {
            return;
        }
        // post 到执行队列末尾，仅当 content view 未被替换时才请求 insets
        contentView.post(() -> {
            if (contentView != mChildOfContent) {
                return;
            }
            ViewCompat.requestApplyInsets(contentView);
        });
    }

    /**
     * A target of 0, meaning no usable height was measured, leaves the LayoutParams untouched; the
     * target is returned for logging.
     */
    private int applyAvailableHeight(int normalizedImeHeight) {
        int currentWindowHeight = getCurrentWindowHeight();
        int targetHeight = calculateTargetHeightFromWindow(currentWindowHeight,
                mContent != null ? mContent.getHeight() : 0,
                normalizedImeHeight);
        if (targetHeight > 0) {
            FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) (mChildOfContent.getLayoutParams());
            if (layoutParam.height != targetHeight) {
                layoutParam.height = targetHeight;
                mChildOfContent.requestLayout();
            }
        }
        return targetHeight;
    }

    private int getCurrentWindowHeight() {
        int measuredWindowHeight = 0;
        // Window metrics exist only from API 30. A failure is logged and leaves the value at 0, so
        // the fallback chain decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && mActivity != null) {
            try {
                measuredWindowHeight = mActivity.getWindowManager().getCurrentWindowMetrics()
                        .getBounds().height();
            } catch (Exception e) {
                LLog.e(TAG, "getCurrentWindowHeight", e);
            }
        }
        return resolveWindowHeight(
                mChildOfContent != null ? mChildOfContent.getRootView().getHeight() : 0,
                measuredWindowHeight,
                mContent != null ? mContent.getHeight() : 0);
    }

    /**
     * Returns the first positive value among root view height, window manager height and content
     * height, and never returns less than 0.
     */
    static int resolveWindowHeight(int viewRootHeight, int windowManagerHeight, int contentHeight) {
        if (viewRootHeight > 0) {
            return viewRootHeight;
        }
        if (windowManagerHeight > 0) {
            return windowManagerHeight;
        }
        return Math.max(0, contentHeight);
    }

    static int normalizeImeHeight(boolean imeVisible, int imeBottom) {
        // A hidden IME counts as 0 whatever its bottom inset is; a negative inset is clamped to 0.
        return imeVisible ? Math.max(0, imeBottom) : 0;
    }

    static boolean shouldRegisterGlobalLayoutListener(int sdkVersion) {
        return !shouldUseContentImeAlgorithm(sdkVersion);
    }

    /**
     * Example: a window of 2400, content of 2300 and an IME of 900 give min(2300, 2400 - 900) =
     * 1500. With an IME of 0 the result is min(2300, 2400) = 2300. If window and content are both
     * 0, the result is 0.
     */
    static int calculateTargetHeightFromWindow(int currentWindowHeight, int fallbackContentHeight,
            int imeHeight) {
        int windowHeight = currentWindowHeight > 0 ? currentWindowHeight
                : Math.max(0, fallbackContentHeight);
        int referenceHeight = fallbackContentHeight > 0 ? fallbackContentHeight : windowHeight;
        int availableWindowHeight = Math.max(0, windowHeight - Math.max(0, imeHeight));
        return Math.min(referenceHeight, availableWindowHeight);
    }

    private int getStatusBarHeight() {
        // Looked up by name in the system resources; returns 0 when the resource is absent.
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    static boolean shouldUseContentImeAlgorithm(int sdkVersion) {
        // R is API level 30, which is Android 11.
        return sdkVersion >= Build.VERSION_CODES.R;
    }
}
