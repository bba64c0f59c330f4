/*
 * Main game activity: it adds SDK, Firebase and platform wiring on top of the notification base
 * activity. onCreate creates and registers the helper, initializes the Platform singleton and the
 * command-line utility, attaches the SDK observer, initializes the forum, starts the Firebase
 * token fetch, and handles a GM command from the launch intent, then configures the SDK. If SDK
 * initialization fails, a dialog that cannot be dismissed offers a retry, which calls
 * InitSdkConfig again, or an exit. The lifecycle callbacks forward each event to the SDK and
 * register or unregister the Platform network callback.
 */
package com.solravik.igame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.solravik.igame.platform.Platform;
import com.solravik.igame.tools.CommandLineUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.model.LLHConfiguration;
import com.galnotra.sdk.base.model.LLHSDKEnvironment;
import com.galnotra.sdk.common.callback.ParkInitCallback;
import com.galnotra.sdk.common.constant.AreaCodeType;
import com.galnotra.sdk.common.constant.PublisherType;
import com.galnotra.sdk.special.uiless.LilithUILess;

import sdk.Observer;

import sh.lilith.lilithforum.LilithForum;

public class IGameActivity extends DownloadingNotificationActivity {
    public static final Class<LilithUILess> SDK_CLASS = LilithUILess.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calling super first loads the notification resources and installs the layout listener
        // before any SDK or platform setup.
        super.onCreate(savedInstanceState);
        IGameHelper helper = new IGameHelper();
        helper.init(this);
        // Handing the helper to the base class makes onDestroy call its cleanup.
        setGameHelper(helper);
        Platform.getInstance().initActivity(this);
        Platform.getInstance().getAbsolutePath(this);
        // Stored on a static field, so the value reflects only the most recent creation.
        Platform.savedInstanceState = savedInstanceState;
        Platform.getInstance().onFrontCreate();
        CommandLineUtil.getInstance().initActivity(this);

        LilithSDK.getInstance(SDK_CLASS).addSDKObserver(Observer.mObserver);
        LilithForum.init(this);
        InitFirebase();
        // Covers a GM command in the launching intent; commands in later intents arrive through
        // onNewIntent.
        HandleGmCommand(this.getIntent());
        InitSdkConfig();
    }
    /**
     * Can run more than once: once from onCreate and again on each retry from the failure dialog,
     * and each run also calls reportOnCreate.
     */
    public  void InitSdkConfig()
    {
        LLHConfiguration llhConfiguration = new LLHConfiguration();
        llhConfiguration.setEnvId(Platform.mFormalEnvID);
        llhConfiguration.setAreaCodeType(AreaCodeType.TYPE_ABROAD);
        llhConfiguration.setPublisherType(PublisherType.TYPE_FARLIGHT);
        // In SDK debug mode the staging environment is used; otherwise production.
        if(Platform.getInstance().isSdkDebugMode())
        {
            llhConfiguration.setLlHSDKEnvironment(LLHSDKEnvironment.STAGING);
        }else
        {
            llhConfiguration.setLlHSDKEnvironment(LLHSDKEnvironment.PRODUCTION);
        }
        Platform.getInstance().reportOnCreate(this);
        LilithSDK.getInstance().initSDKConfig(IGameActivity.this, llhConfiguration, new ParkInitCallback() {
            @Override
            public void initSuccess() {
                // The flag and the completion notice let Platform code wait for initialization
                // before using the SDK.
                Platform.getInstance().mSdkInited = true;
                Platform.getInstance().notifySdkInitComplete();
                LilithSDK.getInstance().setShowCustomDialog(true);
            }

            @Override
            public void initFail(String s) {
                Platform.getInstance().mSdkInited = false ;
                showSdkInitFaildDialog();
            }
        });
    }
    /*初始化失败执行*/
    public void showSdkInitFaildDialog() {
        // Dialogs must be created on the UI thread, and runOnUiThread posts the work there if the
        // caller is on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(IGameActivity.this);
                // Being non-cancelable, back presses and outside taps cannot dismiss it, so the
                // user must pick Exit or OK.
                builder.setCancelable(false);
                builder.setTitle("Game init failed.");
                builder.setMessage("Retry?");
                builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Ends the whole process, not just this activity.
                        System.exit(0);
                    }
                });
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        InitSdkConfig();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }
    /**
     * Fetches the token asynchronously; on failure it only logs, leaving Platform's mFCMToken at
     * its previous value.
     */
    private void InitFirebase(){
        FirebaseMessaging.getInstance().getToken()
        .addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w("igame", "Fetching FCM registration token failed", task.getException());
                    return;
                }
                // Get new FCM registration token
                String token = task.getResult();
                Platform.getInstance().mFCMToken = token;
            }
        });
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LilithSDK.getInstance(SDK_CLASS).reportOnNewIntent(this, intent);
        HandleGmCommand(intent);
    }

    private void HandleGmCommand(Intent intent)
    {
        // A missing or empty extra is ignored, so ordinary launches send nothing to the native
        // side.
        String gm = intent.getStringExtra("gm");
        if (gm != null && !gm.isEmpty()) {
            // 65: GM command message for the native side
            IJavaInterface.nativeMsgCallback(65, gm);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LilithSDK.getInstance(SDK_CLASS).onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LilithSDK.getInstance(SDK_CLASS).reportStop(this);
        // Registration follows the lifecycle: registered in onStart and onResume, unregistered in
        // onPause and onStop.
        Platform.getInstance().unregisterNetworkCallback();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LilithSDK.getInstance(SDK_CLASS).reportStart(this);
        Platform.getInstance().registerNetworkCallback();
    }
    @Override
    protected void onPause() {
        super.onPause();
        LilithSDK.getInstance(SDK_CLASS).reportPause(this);
        Platform.getInstance().unregisterNetworkCallback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LilithSDK.getInstance(SDK_CLASS).reportResume(this);
        Platform.getInstance().registerNetworkCallback();
    }
    /**
     * Reports the key to the SDK first, then returns the Unity player's injectEvent result instead
     * of calling the superclass.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LilithSDK.getInstance(SDK_CLASS).reportKeyUpEvent(this, keyCode, event);
        return mUnityPlayer.injectEvent(event);
    }


}
