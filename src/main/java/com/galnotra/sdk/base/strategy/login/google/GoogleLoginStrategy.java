/*
 * Runs Google Sign-In as a pre-login step and reports the account ID and ID token to the base
 * strategy. The constructor builds a sign-in client from the configured Google client ID and
 * registers a lifecycle observer for the host activity. doPreLogin merges the caller's params,
 * revokes any earlier grant and starts the sign-in activity. The observer routes that activity's
 * result to handleActivityResult, which fills the shared info map and calls notifyPreLoginFinish.
 * notifyPreLoginFinish unregisters the observer before forwarding, so the constructor's setup must
 * happen before each attempt.
 */
package com.galnotra.sdk.base.strategy.login.google;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.i18n.R;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Google 登录实现类
 */
@Deprecated
public class GoogleLoginStrategy extends BaseLoginStrategy {

    private static final String TAG = "GoogleLoginStrategy";

    private GoogleSignInOptions mGoogleSignInOptions;
    /**
     * Stays null when there is no activity, the client ID is empty or building the options throws,
     * and doPreLogin checks for that before launching anything.
     */
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Google 登录请求码
     */
    private static final int REQUEST_LOGIN_GOOGLE = 20001;
    private static final int REQUEST_GOOGLE_RESOLUTION = 20002;

    /**
     * Holds the caller's params plus, on success, "player_id" and "pass". getLoginInfo returns
     * this same map, not a copy, and entries are only added, so values from earlier attempts
     * remain.
     */
    private final Map<String, String> mLocalLoginInfo = new HashMap<>();

    protected GoogleLoginStrategy(Activity activity, LoginType loginType, PreLoginListener listener) {
        super(activity, loginType, listener);

        if (activity != null) {
            LLog.d(TAG, "GoogleLoginStrategy: activity = " + activity.getClass().getName());
        } else {
            // Without an activity neither the observer nor the client is created, so a later
            // doPreLogin fails at once with error code 10026000.
            return;
        }

        String clientId = SDKConfig.INSTANCE.getConfigParams().getGoogleClientId();
        // An empty client ID skips all setup, because requestIdToken needs it to issue an ID
        // token.
        if (!TextUtils.isEmpty(clientId)) {
            mActivityLifeCycleObserver = new ActivityLifeCycleObserver(activity.getClass().getName()) {

                @Override
                protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                    LLog.reportTraceLog(TAG, "onActivityResult requestCode = " + requestCode);
                    // Only the sign-in request code is handled; other results delivered to the
                    // same activity are ignored.
                    if (requestCode == REQUEST_LOGIN_GOOGLE) {
                        GoogleLoginStrategy.this.handleActivityResult(requestCode, resultCode, data);
                    }
                }

                @Override
                protected void onDestroy() {
                    if (mGoogleSignInClient != null) {
                        // Signs out and revokes when the activity is destroyed so no cached
                        // account carries over; exceptions are swallowed so the observer is still
                        // removed below.
                        try {
                            mGoogleSignInClient.signOut();
                            mGoogleSignInClient.revokeAccess();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (mActivityLifeCycleObserver != null) {
                        Observables.getInternal().deleteObserver(mActivityLifeCycleObserver);
                    }
                }
            };
            Observables.getInternal().addObserver(mActivityLifeCycleObserver, 1);

            try {
                // requestIdToken makes the returned account carry an ID token, which is later
                // stored as "pass"; if building throws, the client stays null.
                mGoogleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(clientId).requestEmail().requestProfile().build();
                mGoogleSignInClient = GoogleSignIn.getClient(activity, mGoogleSignInOptions);
            } catch (Exception e) {
                LLog.e(TAG, "GoogleLoginStrategy: " + e.getMessage(), e);
            }
        }
    }

    @Override
    public String getLoginName() {
        Activity activity = getActivity();
        if (activity != null) {
            // Uses the localized name while an activity is available, otherwise the base class
            // name.
            return activity.getResources().getString(R.string.lilith_sdk_google_login_name);
        } else {
            return super.getLoginName();
        }
    }

    @Override
    public Map<String, String> getLoginInfo() {
        return mLocalLoginInfo;
    }

    @Override
    protected void doPreLogin(Map<String, String> params) {
        if (params != null) {
            // Null params are allowed; non-null entries overwrite same-named keys already in the
            // map.
            mLocalLoginInfo.putAll(params);
        }

        final Activity activity = getActivity();
        if (activity == null || mGoogleSignInClient == null) {
            // Reports failure through the normal path, which also unregisters the observer.
            notifyPreLoginFinish(false, 10026000, mLocalLoginInfo);
            return;
        }
        doConnect(activity);
    }

    private void doConnect(final Activity activity) {
        try {
            // Revoking first forces the account picker instead of silently reusing the last
            // account. The listener is tied to the activity's lifecycle, and it launches sign-in
            // whether or not the revoke task succeeded, since the task's result is never read.
            mGoogleSignInClient.revokeAccess().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    activity.startActivityForResult(signInIntent, REQUEST_LOGIN_GOOGLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // If revokeAccess throws synchronously, sign-in is started directly without the revoke
            // step.
            activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), REQUEST_LOGIN_GOOGLE);
        }
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is parsed from the intent alone and resultCode is not consulted; a cancel or
        // failure surfaces as an ApiException from getResult.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (account != null) {
                String playerId = account.getId();
                String token = account.getIdToken();
                LLog.d(TAG, "Received google id token response: " + playerId);

                // The same ID and token are stored twice: in the login map under
                // "player_id"/"pass", and in mExtraInfo under the third-party keys.
                mLocalLoginInfo.put("player_id", playerId);
                mLocalLoginInfo.put("pass", token);

                mExtraInfo.putString("third_party_open_id", playerId);
                mExtraInfo.putString("third_party_access_token", token);

                notifyPreLoginFinish(true, 0, mLocalLoginInfo);
            } else {
                // A missing account without an exception is reported as 10026001.
                notifyPreLoginFinish(false, 10026001, mLocalLoginInfo);
            }
        } catch (ApiException e) {
            // 12501: the user cancelled the sign-in
            int error = e.getStatusCode() == 12501 ? -20 : e.getStatusCode();
            // Maps status 12501 to -20; any other status code is forwarded unchanged. The raw
            // status code is still what gets logged.
            notifyPreLoginFinish(false, error, mLocalLoginInfo);
            LLog.reportThirdErrorLog("login_google", String.valueOf(e.getStatusCode()), e.getMessage());
        }
    }

    @Override
    protected void notifyPreLoginFinish(final boolean bSuccess, final int errCode, Map<String, String> errMap) {
        // Every outcome passes through here, so the observer is removed before the base class is
        // notified and a finished attempt receives no more activity results.
        Observables.getInternal().deleteObserver(mActivityLifeCycleObserver);
        super.notifyPreLoginFinish(bSuccess, errCode, errMap);
    }
}
