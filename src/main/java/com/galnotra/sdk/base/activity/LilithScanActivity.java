/*
 * Transparent entry point for scan-to-login. It obtains camera permission, starts
 * CustomScanActivity through the zxing IntentIntegrator, and opens a full-screen browser on the
 * configured scan-login URL with the scanned code and the caller's account data as query
 * parameters. The intent extras are read once in onCreate and used only to build that URL. A flag
 * in SharedPreferences records that permission was requested before, so a later denial with no
 * rationale sends the user to the app settings. Each path, whether it succeeds, is denied or
 * throws, ends in finish.
 */
package com.galnotra.sdk.base.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.scanlogin.ScanLoginManager;
import com.galnotra.sdk.base.ui.Alert;
import com.galnotra.sdk.base.web.BrowserStarter;
import com.galnotra.sdk.biz.account_ui.R;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.Locale;

public class LilithScanActivity extends BaseActivity {

    private static final String TAG = "LilithScanActivity";

    private String nickName;
    private int loginType;

    private String appToken;
    /**
     * Loaded from SharedPreferences in onCreate; true once the camera permission has been
     * requested at least once.
     */
    private boolean isRequested;

    private long appUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentWithTransparentView(true);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            nickName = intent.getStringExtra("nick_name");
            loginType = intent.getIntExtra("login_type", 0);
            appToken = intent.getStringExtra("app_token");
            // Missing extras leave the strings null and the ids at 0; they are passed to the URL
            // as they are.
            appUid = intent.getLongExtra("app_uid", 0);
        }

        SharedPreferences sharedPreferences = getSharedPreferences("lilith_scan_permission", Context.MODE_PRIVATE);
        isRequested = sharedPreferences.getBoolean("is_requested", false);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            new Alert.Builder(this)
                    .setMessage(getResources().getString(R.string.lilith_park_sdk_scan_login_camera_perimission))
                    .setCancelable(true)
                    .setPositiveButton(getResources().getString(R.string.lilith_sdk_new_next), (dialog, which) -> {
                        // No rationale after an earlier request means the system will not show the
                        // prompt again, so the user is sent to this app's details page in
                        // Settings.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(LilithScanActivity.this, Manifest.permission.CAMERA) && isRequested) {
                            Intent intent1 = new Intent();
                            intent1.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent1.setData(uri);
                            startActivity(intent1);
                            finish();
                        }
                        ActivityCompat.requestPermissions(LilithScanActivity.this, new String[]{Manifest.permission.CAMERA}, 10023456);
                        // commit writes synchronously, so the flag is stored before the permission
                        // result comes back.
                        sharedPreferences.edit().putBoolean("is_requested", true).commit();
                    })
                    .setOnCancelListener(dialog -> {
                        // Dismissing the explanation closes the screen without asking for
                        // permission.
                        finish();
                    }).show();
        } else {
            startScanLogin();
        }
    }

    private void startScanLogin() {
        try {
            IntentIntegrator intentIntegrator = new IntentIntegrator(this);
            // Portrait-locked scan with an empty prompt, routed to CustomScanActivity; the result
            // comes back to onActivityResult under the integrator's own request code.
            intentIntegrator.setOrientationLocked(true);
            intentIntegrator.setPrompt("");
            intentIntegrator.setCaptureActivity(CustomScanActivity.class);
            intentIntegrator.setBarcodeImageEnabled(true);
            intentIntegrator.initiateScan();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Matches the code passed to requestPermissions above.
        if (requestCode == 10023456) {
            // An empty result array, as when the request is interrupted, counts as a denial and
            // closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScanLogin();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The URL is checked before the scan result is read; when it is empty, the scan is dropped
        // and the screen closes.
        String scanLoginUrl = SDKConfig.INSTANCE.getConfigParams().getScanLoginUrl();
        if (TextUtils.isEmpty(scanLoginUrl)) {
            LLog.re(TAG, "scan login url is null");
            finish();
            return;
        }
        try {
            String from = "camera";
            // CustomScanActivity adds "album" only on the image-picker path. When the scan is
            // closed with no data intent, this call throws and the catch block finishes.
            if (data.hasExtra("album")) {
                from = "album";
            }
            // Returns null for request codes other than the integrator's, and the activity then
            // just finishes.
            IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (intentResult != null) {
                // An empty scan, as on cancel, opens no browser.
                if (!TextUtils.isEmpty(intentResult.getContents())) {
                    ScanLoginManager.INSTANCE.dismissScanAccountList();
                    LLog.reportTraceDebugLog(TAG, "scan login result = " + intentResult.getContents());
                    // Domestic builds always send zh_CN. Foreign builds map the SDK locale through
                    // DeviceUtils, or send "en" when no locale is set.
                    String lang = "zh_CN";
                    if (SDKConfig.INSTANCE.isForeign()) {
                        Locale locale = SDKConfig.INSTANCE.getLocale();
                        lang = locale != null ? DeviceUtils.getLilithLanguageCode(locale) : "en";
                    }
                    // The packageName parameter carries the app's display label from the manifest,
                    // not its package id.
                    String packageName = getApplicationInfo().loadLabel(getPackageManager()).toString();
                    Uri uri = Uri.parse(scanLoginUrl).buildUpon()
                            .appendQueryParameter("lang", lang)
                            .appendQueryParameter("packageName", packageName)
                            .appendQueryParameter("appUid", String.valueOf(appUid))
                            .appendQueryParameter("appToken", appToken)
                            .appendQueryParameter("loginType", String.valueOf(loginType))
                            .appendQueryParameter("nickName", nickName)
                            .appendQueryParameter("qrCode", intentResult.getContents())
                            .appendQueryParameter("from", from)
                            .build();
                    // the full url carries the app token, so only the base url is logged
                    LLog.d(TAG, "host url = " + scanLoginUrl);
                    // Opens the login confirmation page in a full-screen browser with the current
                    // orientation; this screen then finishes behind it.
                    BrowserStarter.startFullScreenBrowserActivity(LilithScanActivity.this, uri.toString(), getString(R.string.lilith_park_sdk_scan_result_title), getOrientation(), false);
                }
            }
            // Reached both after the browser starts and when nothing usable was scanned.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            LLog.re(TAG, " scan exception " + e);
            finish();
        }
    }
}
