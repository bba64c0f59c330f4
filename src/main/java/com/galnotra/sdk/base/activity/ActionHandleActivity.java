/*
 * Transparent activity that runs one action through a share strategy picked by the intent's action
 * type, reports the outcome through RemoteCallbackManager and finishes. onCreate reads the action
 * id, callback key and bundle. Share action ids show a loading dialog and call doAction with this
 * activity as the result listener, while id 4 hands a sub-action to startActionReAuth. For share
 * actions, onResult is reached either from the strategy or from onResume after a pause. onResult
 * turns internal codes into remote codes before calling back. onSuccess and onFail act only for
 * action 4, closing every activity.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.share.RemoteCallbackManager;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.share.SharePluginManager;
import com.galnotra.sdk.biz.share_api.R;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.widget.LoadingDialog;

import java.util.Map;

@NotifyLifeCycle
public class ActionHandleActivity extends BaseActivity implements BaseLoginStrategy.ActionListener, BaseLoginStrategy.PreLoginListener {

    /**
     * Stays null when no plugin serves the requested type; onCreate then reports failure before
     * any switch runs.
     */
    private BaseLoginStrategy mStrategy;

    /**
     * Null when the intent lacks the extra; onResult then skips the remote callback but still
     * finishes.
     */
    private String mCallbackKey;

    private int mActionId;

    private LoadingDialog mLoadingDialog;

    /**
     * Set only on the share branch, and read together with mPaused in onResume.
     */
    private boolean isShare = false;

    /**
     * Set by every onPause, so the first onResume after creation sees false, and nothing is posted
     * until the user has left and come back.
     */
    private boolean mPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //界面无内容的页面用透明主题
        setContentWithTransparentView(true);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives 0, which falls to the default branch and reports failure.
            mActionId = intent.getIntExtra("action_id", 0);
            if(intent.hasExtra("action_callback_key")) {
                mCallbackKey = intent.getStringExtra("action_callback_key");
            }
            Bundle bundle = intent.getBundleExtra("action_bundle");
            // A missing bundle is replaced with an empty one so doAction and the putString in case
            // 4 always get a non-null bundle.
            if (bundle == null) {
                bundle = new Bundle();
            }
            // A null or missing type is passed on unchanged; getShareStrategy decides what that
            // means.
            LoginType type = (LoginType) intent.getSerializableExtra("action_type");
            mStrategy = SharePluginManager.Companion.getInstance().getShareStrategy(this, type, this);
            if (mStrategy == null) {
                // Failure with code -1, which mapToRemoteCode keeps as -1; onResult also finishes,
                // so the return stops the switch from running.
                onResult(false, -1, new Bundle());
                return;
            }
            switch (mActionId) {
                case 1:
                case 2:
                case 3:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 17:
                case 18:
                case 19:
                    // Any dialog already showing is dismissed before the field is replaced, so no
                    // dialog is left on screen without a reference.
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    isShare = true;
                    mLoadingDialog = new LoadingDialog(this, true);
                    String text = getString(R.string.lilith_sdk_abroad_connecting);
                    // An empty string resource hides the text line and shows only the spinner.
                    if (!TextUtils.isEmpty(text)) {
                        mLoadingDialog.setText(text);
                    } else {
                        mLoadingDialog.setTextVisibility(View.GONE);
                    }
                    mLoadingDialog.show();
                    // Runs after the dialog is shown; the strategy reports back to onResult
                    // through this listener.
                    mStrategy.doAction(mActionId, bundle, this);
                    break;
                case 4:
                    // Defaults to 0 when the intent carries no sub-action.
                    int subActionId = intent.getIntExtra("subaction_id", 0);
                    // The callback key travels inside the bundle on this path, because this branch
                    // does not call onResult itself.
                    if (mCallbackKey != null) {
                        bundle.putString("action_callback_key", mCallbackKey);
                    }
                    mStrategy.startActionReAuth(subActionId, bundle);
                    break;
                default:
                    // Unknown action ids fail with -1 and a null bundle.
                    onResult(false, -1, null);
            }
        } else {
            onResult(false, -1, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen always clears the loading dialog, whatever the branch.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // For share actions, a resume that follows a pause reports success with code 0 after a
        // one-second delay, then finishes.
        if(isShare && mPaused) {
           new Handler().postDelayed(() -> onResult(true, 0, null), 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
    }

    @Override
    public void onResult(boolean success, int code, Bundle bundle) {
        // Each result path dismisses the dialog, calls back only when a key exists, and then
        // closes the activity.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        if(!TextUtils.isEmpty(mCallbackKey)) {
            RemoteCallbackManager.getInstance().callbackRemote(mCallbackKey, success, mapToRemoteCode(code), bundle);
        }
        finish();
    }

    private static final int UN_INSTALL = -3;
    /**
     * Translates internal result codes for the remote side. For example, -22 gives UN_INSTALL
     * (-3), -20 gives 6, 0 stays 0, and any other value such as -1 or 5 gives -1.
     */
    static int mapToRemoteCode(int code) {
        switch (code) {
            case -22:
                return UN_INSTALL;
            case -20:
                return 6;
            case 0:
                return 0;
            default:
                return -1;
        }
    }

    @Override
    public void onSuccess(int code, Map<String, String> stringStringMap, BaseLoginStrategy baseLoginStrategy) {
        // Login callbacks matter only for the re-auth action 4; share actions ignore them and
        // finish through onResult instead.
        if (mActionId != 4) {
            return;
        }
        finishAll();
    }

    @Override
    public void onFail(int code, Map<String, String> stringStringMap, BaseLoginStrategy baseLoginStrategy) {
        if (mActionId != 4) {
            return;
        }
        finishAll();
    }

}
