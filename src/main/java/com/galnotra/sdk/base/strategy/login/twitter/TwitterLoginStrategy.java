/*
 * Runs a Twitter OAuth login in three steps and also shares text or photos. doPreLogin registers
 * mThirdAuthObserver and asks ThirdAuthHandler for a request token. The observer's onSuccess then
 * opens AuthWebActivity with that token, or stores the user id and finishes the pre-login once a
 * user_id comes back. The web page's result returns through the lifecycle observer into
 * handleActivityResult, which trades the verifier for the user id. doAction registers the same
 * lifecycle observer again for sharing, where goShare and onResume report completion.
 */
package com.galnotra.sdk.base.strategy.login.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.R;
import com.galnotra.sdk.account.base.handler.ThirdAuthHandler;
import com.galnotra.sdk.account.base.observer.ThirdAuthObserver;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.HandlerFactory;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.BitmapUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class TwitterLoginStrategy extends BaseLoginStrategy {

    private static final String TAG = "TwitterLoginStrategy";

    // 从授权页面获取到 oauth_verifier 和 oauth_token
    private static final int TWITTER_REQUEST_CODE = 50001;
    /**
     * Request code for the image picker that share opens; its result Intent carries the chosen
     * image's Uri.
     */
    private static final int TWIITER_SHARE_CODE = 50010;

    /**
     * Passed to every notifyPreLoginFinish call and returned by getLoginInfo; it is seeded from
     * initInfo and gains player_id and pass on success.
     */
    private final Map<String, String> mLocalLoginInfo = new HashMap<>();
    private ThirdAuthHandler mHandler = null;
    /**
     * Request-token secret held between the handler's first reply and the web callback;
     * handleActivityResult will not go on while it is empty.
     */
    private String oAtuhTokenSecret = "";

    private ActionListener mActionListener;
    private String shareText;
    /**
     * Set when a share has been handed to TwitterShareHelper; the next onResume that is not the
     * first reports success and clears it.
     */
    private boolean goShare = false;
    private Activity mActivity;
    /**
     * Keeps the first onResume the observer sees from counting as a finished share.
     */
    private boolean isFirstResume = true;

    private final ThirdAuthObserver mThirdAuthObserver = new ThirdAuthObserver() {

        @Override
        protected void onSuccess(Map<String, String> info, JSONObject resultObj) {
            try{
                // The presence of user_id decides the step: with it the login ends, and without it
                // the reply is treated as a request token.
                if(resultObj.has(ThirdConstants.TWITTER_AUTH_USERID)) {
                    String oauth_token = resultObj.optString(ThirdConstants.TWITTER_AUTH_TOKEN);
                    String oauth_userid = resultObj.optString(ThirdConstants.TWITTER_AUTH_USERID);
                    String oauth_token_secret = resultObj.optString(ThirdConstants.TWITTER_AUTH_TOKEN_SECRET);
                    mLocalLoginInfo.put("player_id", oauth_userid);
                    // Token and secret are joined with the literal separator |_|, so token abc and
                    // secret xyz give abc|_|xyz; the same string goes into mExtraInfo.
                    mLocalLoginInfo.put("pass", oauth_token + "|_|" + oauth_token_secret);
                    mExtraInfo.putString("third_party_open_id", oauth_userid);
                    mExtraInfo.putString("third_party_access_token", oauth_token + "|_|" + oauth_token_secret);

                    SDKRuntime.getInstance().deleteObserver(mThirdAuthObserver);
                    notifyPreLoginFinish(true, 0, mLocalLoginInfo);
                } else {
                    String url = String.format("%s?%s=%s", ThirdConstants.TWITTER_AUTH_URL, ThirdConstants.TWITTER_AUTH_TOKEN, resultObj.optString(ThirdConstants.TWITTER_AUTH_TOKEN));
                    oAtuhTokenSecret = resultObj.optString(ThirdConstants.TWITTER_AUTH_TOKEN_SECRET);
                    startAuthrActivity(mActivity, url, "");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onFail(Map<String, String> info, int errCode) {
            SDKRuntime.getInstance().deleteObserver(mThirdAuthObserver);
            notifyPreLoginFinish(false, errCode, mLocalLoginInfo);
        }
    };
    protected TwitterLoginStrategy(Activity activity, LoginType type, PreLoginListener listener) {
        super(activity, type, listener);

        mActivity = activity;
        goShare = false;
        mHandler = HandlerFactory.get(ThirdAuthHandler.class);
        if (activity != null) {
            // Created only when an activity is given; doPreLogin and doAction register it later.
            mActivityLifeCycleObserver = new ActivityLifeCycleObserver(activity.getClass().getName()) {
                @Override
                protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Called for every request code; handleActivityResult acts only on its own
                    // two.
                    TwitterLoginStrategy.this.handleActivityResult(requestCode, resultCode, data);
                    super.onActivityResult(requestCode, resultCode, data);
                }

                @Override
                protected void onResume() {
                    if(goShare && !isFirstResume){
                        goShare = false;
                        mActionListener.onResult(true,0,null);
                    }
                    isFirstResume = false;
                }

                @Override
                protected void onDestroy() {
                    // The observer unregisters itself when the host activity is destroyed.
                    if (null != mActivityLifeCycleObserver) {
                        SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
                    }
                }
            };
        }
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TWITTER_REQUEST_CODE) {
            // Cancel ends the pre-login with -20; result codes other than OK and CANCELED are
            // ignored.
            if (resultCode == Activity.RESULT_CANCELED) {
                notifyPreLoginFinish(false, -20, mLocalLoginInfo);
            } else if (resultCode == Activity.RESULT_OK) {
                LLog.d(TAG, "onActivityResult: OK");
                if(data.hasExtra("extra_callback")) {
                    // authActivity加载完 url , 返回一个callbackurl 包含oauth_verifier 和  oauth_token
                    String callbackUrl = data.getStringExtra("extra_callback");
                    LLog.d(TAG, "callbackUrl = " + callbackUrl);
                    // A callback such as ...?oauth_token=T&oauth_verifier=V yields both parameter
                    // names here.
                    Uri uri = Uri.parse(callbackUrl) ;
                    Set<String> params = uri.getQueryParameterNames();
                    if(params.contains(ThirdConstants.TWITTER_AUTH_VERIFIER) && params.contains(ThirdConstants.TWITTER_AUTH_TOKEN) && !TextUtils.isEmpty(oAtuhTokenSecret)) { // 授权成功
                        String verifier = uri.getQueryParameter(ThirdConstants.TWITTER_AUTH_VERIFIER);
                        String oAtuhToken = uri.getQueryParameter(ThirdConstants.TWITTER_AUTH_TOKEN);
                        // 用 oauth_verifier 和 oauth_token 获取 twitter userid
                        SDKRuntime.getInstance().addObserver(mThirdAuthObserver);
                        mHandler.getTwitterUserId(verifier, oAtuhToken, oAtuhTokenSecret );
                    }else {
                        // 10026300 covers a callback that lacks either parameter or a missing
                        // stored secret; 10026301 below covers a result with no extra_callback.
                        notifyPreLoginFinish(false, 10026300, mLocalLoginInfo);
                        LLog.reportThirdErrorLog("login_twitter", String.valueOf(10026300), "");
                    }

                }else{
                    notifyPreLoginFinish(false, 10026301, mLocalLoginInfo);
                    LLog.reportThirdErrorLog("login_twitter", String.valueOf(10026301), "");
                }

            }
        }else if(requestCode == TWIITER_SHARE_CODE){
            // A null Intent fails the share with -1; otherwise the picked Uri is turned into a
            // file path and shared with the text saved by share.
            if(data !=null){
                Uri uri = data.getData();
                String path = BitmapUtils.getRealPathFromUri(getActivity(), uri);
                sharePhoto(getActivity(), shareText, path);
            }else{
                mActionListener.onResult(false, -1, null);
                LLog.reportThirdErrorLog("share_twitter", String.valueOf(-1), "");
            }
        }
    }
    @Override
    public String getLoginName() {
        // Uses the localized resource name while an activity is available and falls back to the
        // base name otherwise.
        Activity activity = getActivity();
        if (null != activity) {
            return activity.getResources().getString(R.string.lilith_sdk_twitter_login_name);
        }
        return super.getLoginName();
    }

    @Override
    public Map<String, String> getLoginInfo() {
        return mLocalLoginInfo;
    }

    @Override
    protected void doPreLogin(Map<String, String> initInfo) {
        // Registered first so the auth page's result reaches handleActivityResult; every
        // notifyPreLoginFinish path removes it again.
        SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver, 1);
        if (null != initInfo) {
            mLocalLoginInfo.putAll(initInfo);
        }
        if (null == getActivity()) {
            notifyPreLoginFinish(false, -1, mLocalLoginInfo);
            return;
        }
        SDKRuntime.getInstance().addObserver(mThirdAuthObserver);
        // First step: the request token arrives in mThirdAuthObserver.onSuccess.
        mHandler.getTwittwerToken();
    }

    @Override
    protected void notifyPreLoginFinish(boolean isSuccess, int code, Map<String, String> loginInfo){
        // Every login outcome unregisters the lifecycle observer. Results that arrive later are
        // not seen by this strategy until doAction registers it again.
        if(null != mActivityLifeCycleObserver){
            SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
        }
        super.notifyPreLoginFinish(isSuccess, code, loginInfo);
    }

    public void startAuthrActivity(Activity activity, String url, String title) {
        // Does nothing for an empty url or a null activity.
        if (TextUtils.isEmpty(url) || activity == null) {
            return;
        }
        Intent intent = new Intent(activity, AuthWebActivity.class);
        intent.putExtra("extra_url", url);
        if(!TextUtils.isEmpty(title)){
            intent.putExtra("extra_title", title);
        }
        // The auth observer stays off while the page is open; handleActivityResult adds it back
        // before the next handler call.
        SDKRuntime.getInstance().deleteObserver(mThirdAuthObserver);

        activity.startActivityForResult(intent, TWITTER_REQUEST_CODE);
    }

    /**
     * Keys shared by the handler's JSON replies and the callback URL's query string.
     */
    private interface ThirdConstants {

        String TWITTER_AUTH_URL = "https://api.twitter.com/oauth/authenticate";
        String TWITTER_AUTH_TOKEN = "oauth_token";
        String TWITTER_AUTH_TOKEN_SECRET = "oauth_token_secret";
        String TWITTER_AUTH_USERID = "user_id";

        String TWITTER_AUTH_VERIFIER = "oauth_verifier";

    }

    @Override
    public void doAction(int action, Bundle extraInfo, ActionListener actionListener) {
        mActionListener = actionListener;
        // Only action 10 (photo share) and action 11 (text share) are handled; any other action
        // fails at once with -1.
        if(action != 10 && action != 11){
            if(mActionListener !=null){
                mActionListener.onResult(false,-1,null);
            }
            return;
        }
        if (null != mActivityLifeCycleObserver) {
            // Re-registers the lifecycle observer, which notifyPreLoginFinish may have removed, so
            // picker results and resumes reach it.
            SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
            SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver, 1);
        }
        share(action, extraInfo);
    }

    private void share(int action, Bundle extraInfo){
        // Cleared first so a resume from an earlier share cannot report this one.
        goShare = false;
        if(action == 10){
            shareText = extraInfo.getString("share_text");
            String photoUrl = extraInfo.getString("share_file_path");
            // With no file path the image picker opens, and the share goes on in
            // handleActivityResult under TWIITER_SHARE_CODE.
            if(photoUrl == null || photoUrl.length() == 0){
                BitmapUtils.startImagePicker(getActivity(), TWIITER_SHARE_CODE);
            }else {
                sharePhoto(getActivity(), shareText,photoUrl);
            }
        }else{
            String shareText = extraInfo.getString("share_text");
            // Set before the call so the resume that follows posting reports success; a false
            // return reports failure right away.
            goShare = true;
            boolean result = TwitterShareHelper.getInstance().shareTextOnTwitter(getActivity(), shareText);
            if(!result){
                mActionListener.onResult(false,-1,null);
            }
        }
    }

    private void sharePhoto(Context context, String shareText, String photoUrl){
        // goShare works as in the text branch: success comes from onResume and failure is reported
        // here at once.
        goShare = true;
        boolean result = TwitterShareHelper.getInstance().sharePhotoOnTwitter(context, shareText, photoUrl);
        if(!result){
            mActionListener.onResult(false,-1,null);
        }
    }
}
