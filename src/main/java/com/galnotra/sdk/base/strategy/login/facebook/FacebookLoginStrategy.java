/*
 * Connects the base login strategy to the Facebook SDK. It logs in through LoginManager with read
 * permissions and offers photo, video and link sharing, game requests and a token query through
 * doAction. The constructor creates one CallbackManager and an activity lifecycle observer, and
 * that observer passes each activity result to the manager so the SDK can run the login, share and
 * game-request callbacks registered on it. Login runs from doPreLogin to executePreLogin, and the
 * SDK then calls onSuccess, onCancel or onError. Each of those ends in notifyPreLoginFinish, apart
 * from a successful login that gets no token back. Every action result goes to the single
 * mActionListener set by the latest doAction call.
 */
package com.galnotra.sdk.base.strategy.login.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.share.RemoteCallbackManager;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.BitmapUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook认证策略
 */
public class FacebookLoginStrategy extends BaseLoginStrategy implements FacebookCallback<LoginResult> {
    private static final String TAG = "FacebookLoginStrategy";
    /**
     * Read permissions asked for on every login. Changing this list changes what the access token
     * grants, and so what the later me request can return.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("public_profile", "user_friends", "email");
    private CallbackManager mCallbackManager;
    /**
     * Login fields from the caller, plus "player_id" and "pass" once a token arrives. The same map
     * is handed to every notifyPreLoginFinish call and returned by getLoginInfo. Nothing in this
     * class clears it, so keys from an earlier doPreLogin stay until they are overwritten.
     */
    private final Map<String,String> mLocalLoginInfo = new HashMap<>();


    /**
     * Request code given to the image picker. The observer's onActivityResult compares against it
     * so that a picked image goes to shareBitmapToFacebook, after the CallbackManager has also
     * seen the result.
     */
    private static final int REQUEST_FACEBOOK_SHARE_PHOTO = 0x03E9;
    private static final int REQUEST_FACEBOOK_SHARE_VIDEO = (REQUEST_FACEBOOK_SHARE_PHOTO + 1);
    /**
     * Hashtag text set by facebookSharePhoto and read later on the main thread by
     * shareBitmapToFacebook. On the picker path the image comes back asynchronously, so the value
     * used is whatever the latest facebookSharePhoto call stored.
     */
    private String sharePhotoText = "";
    /**
     * Listener from the most recent doAction call; each call replaces it. Share, game-request and
     * login callbacks all report here, which is how action 5 gets the token after a fresh login.
     */
    private ActionListener mActionListener;
    @Override
    public Map<String, String> getLoginInfo() {
        // Returns the live map, not a copy, so the caller sees later puts from loginWithToken.
        return mLocalLoginInfo;
    }

    @Override
    protected void doPreLogin(Map<String, String> loginInfo) {
        // putAll lets caller keys overwrite entries of the same name left from an earlier login.
        if (loginInfo != null) {
            mLocalLoginInfo.putAll(loginInfo);
        }

        // A cached session is logged out so the login starts with no current token and the result
        // comes back through onSuccess with a new one.
        if(AccessToken.getCurrentAccessToken() != null){
            LoginManager.getInstance().logOut();
        }

        executePreLogin();
    }

    private void executePreLogin() {
        // Registering on each call ties LoginManager results to this instance through
        // mCallbackManager. Those results only arrive if the observer is registered to forward
        // onActivityResult.
        LoginManager.getInstance().registerCallback(mCallbackManager, this);
        // Posted to the main looper because logInWithReadPermissions starts UI, which lets callers
        // use any thread. If the activity is gone when the post runs, no login starts and no
        // listener is told.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (activity != null) {
                    LoginManager.getInstance().logInWithReadPermissions(activity, PERMISSIONS);
                }
            }
        });
    }

    /**
     * Used by getFacebookToken. With clearCache true it logs out first, so the stale or expired
     * token is dropped before logging in again.
     */
    private void executePreLogin(boolean clearCache) {
        if(clearCache) {
            LoginManager.getInstance().logOut();
        }

        executePreLogin();
    }

    /**
     * With a null activity, mCallbackManager stays null and no observer is built or registered
     * here, so SDK results are never forwarded for this instance.
     */
    protected FacebookLoginStrategy(Activity activity, LoginType type, PreLoginListener listener) {
        super(activity, type, listener);
        if (activity != null) {
            // The SDK is initialized with the application context before any manager or dialog is
            // created from it.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(SDKRuntime.getInstance().getApplicationContext());
            }

            mCallbackManager = CallbackManager.Factory.create();

            mActivityLifeCycleObserver = new ActivityLifeCycleObserver(activity.getClass().getName()) {

                @Override
                protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
                    if(mCallbackManager != null) {
                        // Exceptions from SDK dispatch are logged and swallowed, so the picker
                        // branch below still runs for the same result.
                        try {
                            mCallbackManager.onActivityResult(requestCode, resultCode, data);
                        }catch (Exception e){
                            if (mType != null) {
                                LLog.re(mType.name(),"callback handle failed...", e);
                            }
                        }
                    }

                    // The picked image is decoded on the short-task executor, off the main thread.
                    // shareBitmapToFacebook then posts back to the main looper, and a null bitmap
                    // from the helper is reported there as -20.
                    if (requestCode == REQUEST_FACEBOOK_SHARE_PHOTO) {
                        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                shareBitmapToFacebook(BitmapUtils.handleImagePickResult(getActivity(), data));
                            }
                        });
                    }
                }

                @Override
                protected void onDestroy() {
                    // The observer removes itself when the activity is destroyed.
                    if (mActivityLifeCycleObserver != null) {
                        SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
                    }
                }
            };
            // Registered with 1 as the second argument, the same value doAction uses when it
            // registers the observer again.
            SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver, 1);
        }
    }

    @Override
    public void doAction(int action, Bundle params, ActionListener listener) {
        // Only action 5 resets both strategy type fields to -1, and it does so before fetching the
        // token.
        if (action == 5) {
            mStrategyType = mCurrentStrategyType = -1;
        }

        // notifyPreLoginFinish removes the observer, so it is added again here. Without it, dialog
        // and picker results would not reach mCallbackManager and no share or request callback
        // would fire.
        SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver, 1);
        mActionListener = listener;
        // Unknown codes fail at once; for example, action 7 calls onResult(false, -1, null).
        switch (action) {
            case 10:
                facebookSharePhoto(params);
                break;
            case 13:
                facebookShareVideo(params);
                break;
            case 5:
                getFacebookToken();
                break;
            case 3:
                facebookGameRequest(params);
                break;
            case 11:
                facebookShareLink(params);
                break;
            default:
                if (listener != null) {
                    listener.onResult(false, -1, null);
                }
        }
    }

    private void getFacebookToken() {
        final AccessToken currToken = AccessToken.getCurrentAccessToken();

        // A token whose data access has not expired is returned at once with code 0. Otherwise a
        // full login runs, and its onSuccess path in loginWithToken reports the same four keys to
        // mActionListener.
        if(currToken != null && !currToken.isDataAccessExpired()){
            Bundle tokens = new Bundle();
            tokens.putString("token", currToken.getToken());
            tokens.putString("application_id", currToken.getApplicationId());
            tokens.putString("user_id", currToken.getUserId());
            tokens.putString("graph_domain", currToken.getGraphDomain());
            if (mActionListener != null) {
                mActionListener.onResult(true, 0, tokens);
            }
        }else{
            executePreLogin(true);
        }
    }

    /**
     * Facebook 分享视频
     */
    private void facebookShareVideo(Bundle params) {
        final Activity activity = getActivity();
        // Each early failure reports -1 and returns without showing a dialog.
        if (activity == null) {
            if (mActionListener != null) {
                mActionListener.onResult(false, -1, null);
            }
            return;
        }

        // If the SDK cannot show video content, the user gets a toast and the caller gets -1.
        if (ShareDialog.canShow(ShareVideoContent.class)) {
            // The video must be an existing regular file given in share_file_path.
            String filePath = params.getString("share_file_path");
            if (TextUtils.isEmpty(filePath)) {
                Log.e(TAG, "facebookShareVideo: FilePath is empty");
                if (mActionListener != null) {
                    mActionListener.onResult(false, -1, null);
                }
                return;
            }
            File videoFile = new File(filePath);
            // A missing path or a directory fails with -1 and shows no toast.
            if(!videoFile.exists() || videoFile.isDirectory()) {
                if (mActionListener != null) {
                    mActionListener.onResult(false, -1, null);
                }
                return;
            }
            ShareVideoContent content = new ShareVideoContent.Builder()
                    .setVideo(new ShareVideo.Builder()
                            .setLocalUrl(Uri.fromFile(videoFile)).build()).build();
            // The outcome arrives later through the callbacks created in createShareDialog.
            createShareDialog().show(content);
        } else {
            CommonToast.makeCommonText(activity, R.string.lilith_sdk_facebook_login_require_update,
                    Toast.LENGTH_SHORT).showAtCenter();

            if (mActionListener != null) {
                mActionListener.onResult(false, -1, null);
            }
        }
    }

    @Override
    protected void onActionReAuth(boolean bSuccess, int errCode, int action, Bundle params) {
        // After the base handling, only action 1 is acted on. The remote callback is found by the
        // "action_callback_key" value in params, and a null params leaves that key null.
        super.onActionReAuth(bSuccess, errCode, action, params);

        String callbackKey = null;
        if (params != null) {
            callbackKey = params.getString("action_callback_key");
        }
        switch (action) {
            case 1:
                if (bSuccess) {// 重新执行queryFriends
                    // On success, the manager stored under 1 is cast to FacebookLoginManager and
                    // runs the friend query again with the callback stored under the key.
                    FacebookLoginManager fbLoginMgr = (FacebookLoginManager) SDKRuntime.getInstance().getManager(1);
                    fbLoginMgr.queryFriends(RemoteCallbackManager.getInstance().popRemoteCallback(callbackKey));
                } else {
                    // On failure, the stored remote callback gets false, the reauth error code and
                    // an empty bundle.
                    RemoteCallbackManager.getInstance().callbackRemote(callbackKey, false, errCode, new Bundle());
                }
                break;
            default:
                break;
        }

    }

    /**
     * A new dialog is built for each share, but all of them register on the shared
     * mCallbackManager. Success maps to (true, 0, null), cancel to (false, -20) with "error_msg",
     * and error to (false, -1) with the message when it is not empty.
     */
    private ShareDialog createShareDialog() {
        ShareDialog shareDialog = new ShareDialog(getActivity());

        shareDialog.registerCallback(mCallbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        if (mActionListener != null) {
                            mActionListener.onResult(true, 0, null);
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.w(TAG, "onCancel: ");
                        if (mActionListener != null) {
                            Bundle data = new Bundle();
                            data.putString("error_msg", "User canceled");
                            mActionListener.onResult(false, -20, data);
                        }
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // The error is logged and reported under "share_facebook" with code
                        // 10026200 before the listener is told.
                        if(e != null) {
                            final String name = "Fb_Share_e";
                            Log.e(TAG, "onError: " + e);
                            LLog.re(name, e.toString());
                            LLog.reportThirdErrorLog("share_facebook", String.valueOf(10026200),e.getMessage());
                        }

                        if (mActionListener != null) {
                            Bundle data = new Bundle();
                            String msg = e.getLocalizedMessage();
                            if (!TextUtils.isEmpty(msg)) {
                                data.putString("error_msg", msg);
                            }
                            mActionListener.onResult(false, -1, data);
                        }
                    }
                });

        return shareDialog;
    }

    private void shareBitmapToFacebook(final Bitmap postBitmap) {
        // A null bitmap reports -20, the same code the share dialog uses on cancel.
        if (postBitmap == null) {
            if (mActionListener != null) {
                mActionListener.onResult(false, -20, null);
            }
            return;
        }

        // Callers reach this method from the short-task executor, so the dialog is built and shown
        // on the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(postBitmap).build();
                SharePhotoContent.Builder sharePhotoBuilder = new SharePhotoContent.Builder().addPhoto(sharePhoto);

                // A hashtag is attached only when share_text was given and is not empty.
                if (!TextUtils.isEmpty(sharePhotoText)) {
                    sharePhotoBuilder.setShareHashtag(new ShareHashtag.Builder().setHashtag(sharePhotoText)
                            .build());
                }

                SharePhotoContent content = sharePhotoBuilder.build();
                createShareDialog().show(content);
                postBitmap.recycle();
            }
        });
    }

    /**
     * Facebook 分享图片 支持传入图片路径以及安卓调用相册选择分享图片
     */
    private void facebookSharePhoto(Bundle params) {
        final Activity activity = getActivity();
        if (activity == null) {
            if (mActionListener != null) {
                mActionListener.onResult(false, -1, null);
            }
            return;
        }

        // An absent "share_text" resets the field to empty, so a hashtag from an earlier call is
        // not reused.
        if(params.containsKey("share_text")){
            sharePhotoText = params.getString("share_text");
        }else{
            sharePhotoText = "";
        }

        if (ShareDialog.canShow(SharePhotoContent.class)) {
            final String filePath = params.getString("share_file_path");
            // An empty path opens the image picker, whose result comes back through the observer's
            // onActivityResult. A given path is checked, then loaded as a scaled bitmap on the
            // short-task executor.
            if (TextUtils.isEmpty(filePath)) {
                BitmapUtils.startImagePicker(activity, REQUEST_FACEBOOK_SHARE_PHOTO);
            } else {
                File imageFile = new File(filePath);
                // A missing file or a directory fails with -1 before any background work starts.
                if (!imageFile.exists() || imageFile.isDirectory()) {
                    if (mActionListener != null) {
                        mActionListener.onResult(false, -1, null);
                    }
                    return;
                }

                SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        shareBitmapToFacebook(BitmapUtils.getScaledBitmapSafely(filePath, getActivity()));
                    }
                });
            }
        } else {
            // The SDK cannot show photo content here, so the user gets a toast and the caller gets
            // -1.
            Log.e(TAG, "facebookSharePhoto: can't share");
            CommonToast.makeCommonText(activity, R.string.lilith_sdk_facebook_login_require_update, Toast.LENGTH_SHORT)
                    .showAtCenter();

            if (mActionListener != null) {
                mActionListener.onResult(false, -1, null);
            }
        }
    }

    private void facebookShareLink(Bundle params) {
        final Activity activity = getActivity();
        // Unlike the photo and video paths, this one also fails with -1 when params is null.
        if (activity == null || params == null) {
            if (mActionListener != null) {
                mActionListener.onResult(false, -1, null);
            }
            return;
        }

        // uri stays null when "share_url" is absent or when parsing throws, and the call then
        // fails with -1 below.
        Uri uri = null;
        if(params.containsKey("share_url")){
            try{
                uri =  Uri.parse(params.getString("share_url"));
            }catch (Exception e){
                LLog.w(TAG, "facebookShareLink:", e);
            }
        }

        if(uri == null) {
            if (mActionListener != null) {
                mActionListener.onResult(false, -1, null);
            }
            return;
        }

        // Only the content URL is set on the link content.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder().setContentUrl(uri);
            ShareDialog dialog = createShareDialog();
            dialog.show(builder.build());
        } else {
            CommonToast.makeCommonText(activity, R.string.lilith_sdk_facebook_login_require_update,
                    Toast.LENGTH_SHORT).showAtCenter();

            if (mActionListener != null) {
                mActionListener.onResult(false, -1, null);
            }
        }
    }

    /**
     * 调用分享游戏邀请
     */
    private void facebookGameRequest(Bundle params) {

        final Activity activity = getActivity();
        if (activity == null) {
            if (mActionListener != null) {
                mActionListener.onResult(false, -1, null);
            }
            return;
        }


        // The do-while(false) lets each check break out to the single failure report below.
        // bSupported ends true only when params exist, the dialog can show, "request_type_id" is
        // present and the target flag selects a group.
        boolean bSupported = false;
        do{
            if (params == null) {
                break;
            }

            // If the game-request dialog is unavailable, a toast is shown and the flow breaks to
            // the failure report.
            final boolean bCanShow = GameRequestDialog.canShow();
            if(!bCanShow) {
                CommonToast.makeCommonText(activity, R.string.lilith_sdk_facebook_login_require_update, Toast.LENGTH_SHORT)
                        .showAtCenter();
                break;
            }

            if (!params.containsKey("request_type_id")){
                break;
            }
            bSupported = true;

            // Payload sent with the request: req_id, an optional ext, and the package, app and
            // game ids from SDKConfig. A JSONException is printed, and whatever was already put is
            // still sent.
            JSONObject data = new JSONObject();
            try {
                data.put("req_id", params.getString("request_type_id"));
                if (params.containsKey("request_ext")) {
                    data.put("ext", params.getString("request_ext"));
                }
                data.put("pack_name", SDKConfig.INSTANCE.getConfigParams().getPackName());
                data.put("app_id", SDKConfig.INSTANCE.getConfigParams().getAppId());
                data.put("game_id", SDKConfig.INSTANCE.getConfigParams().getGameId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            GameRequestContent.Builder builder = new GameRequestContent.Builder()
                    .setData(data.toString());

            // The flag defaults to 0, which reaches the final else and fails. Worked values: 3
            // sets both bits and clears the filter, 1 gives APP_USERS, 2 gives APP_NON_USERS, and
            // 4 has neither bit, so it reports -1.
            int targetFlag = 0;
            if (params.containsKey("request_target_flag")) {
                targetFlag = params.getInt("request_target_flag");
            }

            // bit 1: friends using the app, bit 2: friends not using the app
            if ((targetFlag & 1) == 1 &&
                    (targetFlag & 2) == 2) {
                builder.setFilters(null);
            } else if ((targetFlag & 1) == 1) {
                builder.setFilters(GameRequestContent.Filters.APP_USERS);
            } else if ((targetFlag & 2) == 2) {
                builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);

            } else {
                // Reset because bSupported was set true before the flag was checked.
                bSupported = false;
                break;
            }

            if (params.containsKey("share_title")) {
                builder.setTitle(params.getString("share_title"));
            }

            if (params.containsKey("share_desc")) {
                builder.setMessage(params.getString("share_desc"));
            }

            // The dialog registers on the shared mCallbackManager, so its result needs the
            // observer that doAction registered.
            GameRequestDialog dialog = new GameRequestDialog(activity);
            dialog.registerCallback(mCallbackManager,
                    new FacebookCallback<GameRequestDialog.Result>() {
                        @Override
                        public void onSuccess(GameRequestDialog.Result result) {
                            // A null result is treated as a failure, -1.
                            if(result == null) {
                                if(mActionListener != null) {
                                    mActionListener.onResult(false,-1,null);
                                }
                                return;
                            }

                            if (mActionListener != null) {
                                // The number of recipients is reported as "share_target_count"; a
                                // null list counts as 0.
                                List<String> temp = result.getRequestRecipients();
                                int targetCount = 0;
                                if(temp != null){
                                    targetCount = temp.size();
                                }

                                Bundle callbackData = new Bundle();
                                callbackData.putInt("share_target_count", targetCount);
                                mActionListener.onResult(true, 0, callbackData);
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (mActionListener != null) {
                                mActionListener.onResult(false, -20, null);
                            }
                        }

                        @Override
                        public void onError(FacebookException e) {
                            if (mType != null) {
                                LLog.re(mType.name(),"fb game request error...", e);
                            }

                            // A null exception is reported with an empty message.
                            LLog.reportThirdErrorLog("share_facebook", String.valueOf(10026200),e != null ? e.getMessage():"");

                            if (mActionListener != null) {
                                mActionListener.onResult(false, -1, null);
                            }
                        }
                    });
            dialog.show(builder.build());
        } while (false);


        // The single failure exit for every break in the loop above.
        if (!bSupported) {
            if (mActionListener != null) {
                mActionListener.onResult(false, -1
                        , null);
            }
            return;
        }
    }

    @Override
    public String getLoginName() {
        // Returns null when no activity is available.
        final Activity activity = getActivity();
        if (activity != null) {
            return activity.getString(R.string.lilith_sdk_facebook_login_name);
        } else {
            return null;
        }
    }

    private void loginWithToken(AccessToken token) {
        // A null token does nothing, so neither listener is told.
        if (token != null) {
            String userId = token.getUserId();
            String accessToken = token.getToken();


            // The user id and token are stored as login fields and as third-party extras, then
            // reported as a pre-login success.
            mLocalLoginInfo.put("player_id", userId);
            mLocalLoginInfo.put("pass", accessToken);

            mExtraInfo.putString("third_party_open_id", userId);
            mExtraInfo.putString("third_party_access_token", accessToken);


            // The observer is removed inside this call, before the Graph request starts. That
            // request runs over the network and needs no activity result.
            notifyPreLoginFinish(true, 0, mLocalLoginInfo);


            // The me request only logs token_for_business when the response has it. Its failure is
            // printed and does not change the login result already reported.
            GraphRequest request = GraphRequest.newMeRequest(token,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject jsonObject,
                                                GraphResponse response) {

                            try {

                                if (jsonObject != null) {
                                    if (jsonObject.has("token_for_business")) {
                                        LLog.re("sdk_business", jsonObject.getString("token_for_business"));
                                    }
                                }
                            } catch (Exception exception) {

                                exception.printStackTrace();
                            }
                        }
                    });

            Bundle parameters = new Bundle();
            // Fields requested from the Graph API; only token_for_business is read.
            parameters.putString("fields", "id,name,token_for_business,email");
            request.setParameters(parameters);
            request.executeAsync();

            // Same four keys as getFacebookToken, so action 5 gets one shape whether the token was
            // cached or freshly logged in.
            if (mActionListener != null) {
                Bundle data = new Bundle();
                data.putString("token", token.getToken());
                data.putString("application_id", token.getApplicationId());
                data.putString("user_id", token.getUserId());
                data.putString("graph_domain", token.getGraphDomain());

                mActionListener.onResult(true, 0, data);
            }
        }
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // A null LoginResult or a null token is reported as pre-login failure 10026201.
        // mActionListener is not told in that case.
        AccessToken token = null;
        if (loginResult != null) {
            token = loginResult.getAccessToken();
        }


        if (token != null) {

            loginWithToken(token);
        } else {
            notifyPreLoginFinish(false, 10026201, mLocalLoginInfo);
        }
    }

    @Override
    public void onCancel() {
        if(mActionListener != null) {
            mActionListener.onResult(false, -20, null);
        }
        notifyPreLoginFinish(false, -20, mLocalLoginInfo);
    }

    @Override
    public void onError(FacebookException e) {
        if (e != null) {
            LLog.re("FB_Login_err","errorCode = " + e.getLocalizedMessage());
            LLog.reportThirdErrorLog("login_facebook", String.valueOf(10026200),e.getMessage());
        }

        if(mActionListener != null) {
            mActionListener.onResult(false, 10026200, null);
        }
        notifyPreLoginFinish(false, 10026200, mLocalLoginInfo);
    }
    @Override
    protected void notifyPreLoginFinish(boolean bSuccess, final int errCode, Map<String, String> info) {
        // Removes the observer that forwards activity results before reporting the outcome. This
        // runs on every login outcome, including success, cancel and error, so a finished login no
        // longer takes later results; doAction registers it again for share, game request and
        // picker actions.
        SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
        super.notifyPreLoginFinish(bSuccess, errCode, info);
    }

}
