/*
 * Launches a captcha verification activity and routes its result back to a caller-supplied
 * listener. The lazily created singleton registers an activity-result observer in its constructor.
 * captcha packs the request options into an Intent and starts VerifyServiceActivity for a result,
 * but only for the single supported service type. handleActivityResult later reads the
 * verification extras and calls the stored listener; because only one listener is kept, a new
 * captcha call replaces the one waiting on an earlier request.
 */
package com.galnotra.sdk.base.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.activity.VerifyServiceActivity;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.common.util.LLog;

public class TencentCaptchaManager {

    public static final int ERROR_CAPTCHA_ING = 100;
    /**
     * volatile so that the double-checked locking in getInstance shows other threads a fully
     * constructed instance.
     */
    private static volatile TencentCaptchaManager mInstance = null;
    /**
     * Request code for the verify activity; handleActivityResult matches incoming results against
     * it.
     */
    private static final int REQUEST_CODE = 5050;

    /**
     * Listener for the most recent captcha call. It is overwritten on each call and never cleared,
     * so a late result goes to whichever listener was set last.
     */
    private TCaptchaManagerListener mCaptchaManagerListener;


    public interface TCaptchaManagerListener {
        void onSucc(String type, String ticket, String randoStr);

        void onFail(String type, int error);
    }

    public interface CaptchaCallback {
        void onResult(String ticket, String randoStr);
    }

    public interface TCaptchaManagerOutListener {

        void onSucc(String type, String ticket, String randoStr);

        void onFail(int error);
    }

    public static TencentCaptchaManager getInstance() {

        if (mInstance == null) {
            synchronized (TencentCaptchaManager.class) {
                if (mInstance == null) {
                    mInstance = new TencentCaptchaManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * The constructor runs only through getInstance, so the observer is registered once. It
     * forwards every activity result, and handleActivityResult does the filtering.
     */
    private TencentCaptchaManager() {
        ActivityLifeCycleObserver observer = new ActivityLifeCycleObserver("") {
            @Override
            protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                TencentCaptchaManager.this.handleActivityResult(requestCode, resultCode, data);
            }
        };
        Observables.getInternal().addObserver(observer,1);
    }

    /**
     * Internal entry point that passes an empty flag and outside=false on a fresh Intent.
     */
    public void captchaInternal(Activity activity, String serverType, String context, String gpd,
                                TCaptchaManagerListener listener) {

        captcha(activity, new Intent(), serverType, context, gpd, "", false, listener);
    }

    public void captcha(Activity activity, String serverType, String context, String gpd, String flag,
                        boolean outside, TCaptchaManagerListener listener) {
        captcha(activity, new Intent(), serverType, context, gpd, flag, outside, listener);
    }

    /**
     * Empty or null options are left out of the Intent, while outside is always written.
     * serverType must not be null, because equals is called on it at the end. For any other
     * service type the listener is stored but nothing is launched, so this call produces no result
     * for it.
     */
    public void captcha(Activity activity, Intent intent, String serverType, String context, String gpd,
                        String flag, boolean outside, TCaptchaManagerListener listener) {
        mCaptchaManagerListener = listener;

        if (!TextUtils.isEmpty(serverType)) {
            intent.putExtra("serviceType", serverType);
        }

        if (!TextUtils.isEmpty(gpd)) {
            intent.putExtra("notifyUrl", gpd);
        }

        if (!TextUtils.isEmpty(context)) {
            intent.putExtra("context", context);
        }

        if (!TextUtils.isEmpty(flag)) {
            intent.putExtra("flag", flag);
        }

        intent.putExtra("outside", outside);

        if (serverType.equals("qq")) {
            intent.setClass(activity, VerifyServiceActivity.class);
            // The result comes back through the observer registered in the constructor, which
            // calls handleActivityResult.
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts results carrying REQUEST_CODE, or any result whose resultCode is 10001 whatever
        // its request code. Nothing is reported when data is null or the server_type extra is
        // missing or empty. On success, only the supported service type reaches onSucc.
        if (REQUEST_CODE == requestCode || resultCode == 10001) {
            boolean verifyStatus = false;
            String serviceType = "";
            if (data != null) {
                if (data.hasExtra("verify_state")) {
                    verifyStatus = data.getBooleanExtra("verify_state", false);
                }

                if (data.hasExtra("server_type")) {
                    serviceType = data.getStringExtra("server_type");
                }

                // Fallback code passed to onFail when a failed result carries no error_code extra.
                int errorCode = 10990100;
                if (data.hasExtra("error_code")) {
                    errorCode = data.getIntExtra("error_code", errorCode);
                }

                if (!TextUtils.isEmpty(serviceType)) {
                    if (verifyStatus) { //验证成功
                        if (mCaptchaManagerListener != null) {
                            if ("qq".equals(serviceType)) {
                                String ticket = data.getStringExtra("ticket");
                                String randomLetter = data.getStringExtra("randstr");
                                mCaptchaManagerListener.onSucc(serviceType, ticket, randomLetter);
                            }
                        }
                    } else if (!verifyStatus) { //验证失败

                        if (mCaptchaManagerListener != null) {
                            if (!TextUtils.isEmpty(serviceType)) {
                                // A failure goes both to the listener and to
                                // LLog.reportThirdErrorLog with the error code as text.
                                mCaptchaManagerListener.onFail(serviceType, errorCode);

                                LLog.reportThirdErrorLog("captcha_tencent",
                                        String.valueOf(errorCode),
									"");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Retries until it succeeds. A failure, or a success missing either the ticket or the random
     * string, restarts the captcha with the same anonymous listener, so callback runs only once
     * both values are non-empty.
     */
    public void captcha(final Activity activity, final CaptchaCallback callback) {

        TencentCaptchaManager.getInstance().captchaInternal(activity, "qq", "", "", new TCaptchaManagerListener() {
            @Override
            public void onSucc(String type, String ticket, String randoStr) {
                if (TextUtils.isEmpty(ticket) || TextUtils.isEmpty(randoStr)) {
                    TencentCaptchaManager.getInstance().captchaInternal(activity, "qq", "", "", this);
                } else {
                    callback.onResult(ticket, randoStr);
                }
            }

            @Override
            public void onFail(String type, int error) {
                TencentCaptchaManager.getInstance().captchaInternal(activity, "qq", "", "", this);
            }
        });
    }
}
