/*
 * Forwards a deep link URI from the launching intent to the PupAuthManager singleton, then decides
 * whether to bring up the app's launcher activity. onCreate and onNewIntent run the same path:
 * store the URI, then call goNext. goNext uses whetherCoolBoot to tell a fresh start from a
 * running app. The activity shows only a transparent full-screen view, so nothing visible appears
 * while this runs.
 */
package com.galnotra.sdk.base.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.galnotra.sdk.base.pupauth.PupAuthManager;

public class ParkAuthActivity extends Activity {
    private static final String TAG = "PupAuthManager";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A plain transparent view fills the window so the activity stays invisible for its short
        // life.
        View view = new View(this);
        view.setBackgroundColor(Color.TRANSPARENT);
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            // The URI is passed on as is, so an intent without data hands null to putDeepLinkData.
            PupAuthManager.INSTANCE.putDeepLinkData(data);
        }
        goNext();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Uri data = intent.getData();
            PupAuthManager.INSTANCE.putDeepLinkData(data);
        }
        // A deep link arriving while this activity is on top goes through the same
        // store-then-route steps as onCreate.
        goNext();
    }

    private void goNext(){

        // When the task already holds other activities, finishing alone uncovers the screen the
        // user was on, and no launcher is started.
        if(!whetherCoolBoot()){
            Log.d(TAG, "finishAuthActivity: ");
            finish();
            return;
        }
        String packageName = getPackageName();
        PackageManager pm = getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            Log.d(TAG, "start launch activity");
            startActivity(launchIntent);
            // Finishing after the launch keeps this activity out of the back stack.
            finish();
        } else {
            // With no launch intent the activity is not finished and stays on screen as the
            // transparent view.
            Log.e(TAG, "Launch activity not found");
        }
    }

    /**
     * Returns false when the app task already holds more than one activity,
     * i.e. the app was running before this deep link arrived.
     */
    public boolean whetherCoolBoot() {
        // Any exception, including an empty task list making get(0) throw, falls through to true,
        // so failures count as a cold boot.
        try {
            ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if (mActivityManager != null
                    && mActivityManager.getAppTasks().get(0).getTaskInfo().numActivities > 1) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
}
