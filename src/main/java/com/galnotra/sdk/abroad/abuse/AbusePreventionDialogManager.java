/*
 * Turns compliance notifications into on-screen actions for the game's current activity. onCreate
 * starts the observer and onDestroy stops it; in between, each notification reaches onNotify,
 * which needs a game activity. onNotify sends type 26 to showActivity and types 62 and 63 to
 * showAlert, and ignores any other type. showActivity opens an identity web page only for a
 * logged-in, unidentified user, and only when an H5 host is configured and either the
 * forced-identity flag or publication mode is on. showAlert shows a blocking message whose confirm
 * button exits the process.
 */
package com.galnotra.sdk.abroad.abuse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.galnotra.sdk.account.AccountService;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.base.ui.Alert;
import com.galnotra.sdk.base.web.WebViewParams;
import com.galnotra.sdk.biz.compliance_ui.R;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ProcessUtil;
import com.galnotra.sdk.compliance.observer.AbuseObserver;
import com.galnotra.sdk.lifecycle.SDKUIState;

public class AbusePreventionDialogManager extends BaseManager {

    private static final String TAG = "AbusePreventionDialogManager";

    /**
     * Intent action resolved only within the host app's own package, so the identity screen must
     * be declared there for startActivity to find it.
     */
    private static final String ACTIVITY_REAL_NAME = "com.galnotra.sdk.action.identify.vietnam";

    /**
     * Receives the type codes that AbusePreventionManager publishes through
     * AbuseObserver.notifyObserver; the reserve argument is not used here.
     */
    private final AbuseObserver abuseObserver = new AbuseObserver() {
        @Override
        protected void onNotify(int type, int reserve) {
            LLog.d(TAG, "broadcast type = " + type);
            Activity activity = SDKUIState.Companion.getInstance().getGameActivity();
            // Without a game activity there is nothing to attach UI to, so the notification is
            // dropped, not kept for later.
            if (activity == null) {
                LLog.d(TAG, "activity is null");
                return;
            }
            // 26: guest timeout without real-name identification; 62/63: online time limits
            if (type == 26) {
                showActivity(activity);
            } else if (type == 62 || type == 63) {
                showAlert(activity, type);
            }
        }
    };

    @Override
    public Object invoke(String method, Object... args) {
        return super.invoke(method, args);
    }

    private void showActivity(Activity activity) {
        if (activity == null) {
            LLog.re(TAG, "AbusePreventionDialogManager activity is null");
            return;
        }
        AccountService accountService = ServiceManager.getInstance().get(AccountService.class);
        // Every condition must hold; for example, an already identified user or an empty H5 host
        // URL makes this method a silent no-op.
        if (accountService != null
                && accountService.getCurrentUser() != null
                && !accountService.getCurrentUser().userInfo.isIdentified()
                && !TextUtils.isEmpty(SDKConfig.INSTANCE.getConfigParams().getH5HostUrl())
                && (SDKConfig.INSTANCE.getReadOnlyConfigBundle().getBoolean("lilith_sdk_is_vietnam_force_realname", false)
                || SDKConfig.INSTANCE.isPublication())
        ) {
            // Keeps the scheme and host of the configured URL but replaces its path, so the result
            // has the form <host>/identity?showSwitchAccount=1&showBack=0.
            Uri uri = Uri.parse(SDKConfig.INSTANCE.getConfigParams().getH5HostUrl()).buildUpon()
                    .path("/identity")
                    .appendQueryParameter("showSwitchAccount", "1")
                    .appendQueryParameter("showBack", "0")
                    .build();
            // Any failure to resolve or start the identity activity is only logged, so the user
            // sees nothing in that case.
            try {
                Intent intent = new Intent(ACTIVITY_REAL_NAME);
                intent.setPackage(activity.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                WebViewParams webViewParams = new WebViewParams(uri.toString());
                webViewParams.setShowHeader(false);
                intent.putExtra("extra_params", webViewParams);
                activity.startActivity(intent);
            } catch (Exception e) {
                LLog.e(TAG, "AbusePreventionDialogManager showActivity error", e);
            }
        }
    }

    private void showAlert(Activity activity, int type) {

        // Strings are read through the SDK context, not the activity, so no dialog appears if that
        // context is not set.
        if (SDKConfig.INSTANCE.getContext() == null) {
            return;
        }
        // Stays empty for any other type, though onNotify only passes 62 or 63.
        String message = "";
        if (type == 62) {
            message = SDKConfig.INSTANCE.getContext().getString(R.string.lilith_sdk_vietnam_once_limit);
        } else if (type == 63) {
            message = SDKConfig.INSTANCE.getContext().getString(R.string.lilith_sdk_vietnam_one_day_limit);
        }

        // The dialog cannot be cancelled and its only button exits the app, so once it is shown
        // the player cannot keep playing.
        new Alert.Builder(activity)
                .setCancelable(false)
                .setMessage(message)
                .setConfirmButton((dialog, which) -> {
                    dialog.dismiss();
                    ProcessUtil.exit(activity);
                })
                .show();
    }

    @Override
    public void onCreate() {
        abuseObserver.startObserve();
    }

    @Override
    public void onDestroy() {
        abuseObserver.stopObserve();
    }
}
