/*
 * Shows a text toast built by ToastExtKt.imageToast, sending display through the UI-thread helper
 * and catching any exception so that a failed toast only logs a warning. Factories capture
 * context, text and duration, and show and showAtCenter do the same thing. On API 25 only,
 * reflection first wraps the toast's internal handler, or failing that its show runnable, so
 * exceptions inside the platform's show logic are swallowed.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.Reflection;
import com.galnotra.sdk.common.util.UiThreadKt;

@SuppressWarnings("unused")
public class CommonToast {
    private final Context mContext;
    private final CharSequence mText;
    private final int mDuration;

    private static final String TAG = "CommonToast";

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    private CommonToast(Context context, CharSequence text, int duration) {
        mContext = context;
        mText = text;
        mDuration = duration;
    }

    public void show() {
        showAtCenter();
    }

    public void showAtCenter() {
        UiThreadKt.runOnUiThread(this::doShow);
    }

    private void doShow() {
        try {
            // Null or empty text, or a null context, makes the call a silent no-op.
            if (!TextUtils.isEmpty(mText) && mContext != null) {
                // LENGTH_LONG maps to 3500 and any other duration, including unknown values, maps
                // to 2000.
                Toast toast = ToastExtKt.imageToast(mContext, mText.toString(), 0.9f,false,mDuration == LENGTH_LONG ? 3500L : 2000L);
                if (toast == null) return;

                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
                    toast.show();
                } else {
                    // A null result means reflection threw, so on API 25 the toast is dropped
                    // instead of being shown without the wrapper.
                    Toast wtToast = workaround(toast);
                    if (wtToast != null) {
                        wtToast.show();
                    }
                }
            }
        } catch (Exception e) {
            LLog.w(TAG,"doShow exception "+e.getMessage());
        }
    }

    public static CommonToast makeCommonText(Context context, CharSequence text, int duration) {
        return new CommonToast(context, text, duration);
    }

    public static CommonToast makeCommonText(Context context, int resId, int duration) throws Resources.NotFoundException {
        // Unlike the CharSequence factory, this one throws here on a null context instead of
        // skipping the toast in doShow.
        return makeCommonText(context,context.getResources().getText(resId), duration);
    }

    public static CommonToast show(Context context, CharSequence text){
        CommonToast toast = makeCommonText(context, text, LENGTH_SHORT);
        toast.show();
        return toast;
    }

    // Guards the toast's internal handler/runnable against exceptions thrown while showing
    private Toast workaround(Toast toast) {
        try {
            Object tn = Reflection.getFieldValue(toast,"mTN");
            if (tn != null) {
                Object handler = Reflection.getFieldValue(tn,"mHandler");
                if (handler instanceof Handler) {
                    // Handler.dispatchMessage consults mCallback first and skips the handler's own
                    // handleMessage when it returns true, so the original handling runs once,
                    // inside CaughtCallback's try.
                    if (Reflection.setFieldValue(handler,"mCallback", new CaughtCallback((Handler) handler))) {
                        return toast;
                    }
                }

                // Reached when the handler is missing or its mCallback field cannot be written.
                Object runnable = Reflection.getFieldValue(tn,"mShow");
                if (runnable instanceof Runnable) {
                    Reflection.setFieldValue(tn,"mShow",new CaughtRunnable((Runnable)runnable));
                }
            }
            // Also returned when mTN is absent, so the toast still shows, only without either
            // wrapper.
            return toast;
        } catch (Exception e) {
            return null;
        }
    }

    public static class CaughtCallback implements Handler.Callback {

        private final Handler mHandler;

        public CaughtCallback(Handler handler) {
            mHandler = handler;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Any Exception is discarded, while Errors still propagate.
            try {
                mHandler.handleMessage(msg);
            } catch (Exception e) {
            }
            return true;
        }
    }

    public static class CaughtRunnable implements Runnable {

        private final Runnable mRunnable;

        public CaughtRunnable(Runnable runnable) {
            mRunnable = runnable;
        }

        @Override
        public void run() {
            try {
                mRunnable.run();
            } catch (Exception e) {
            }
        }
    }

}
