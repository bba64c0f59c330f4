/*
 * Manager that exposes Facebook-account functions through invoke, which dispatches on a
 * function-name string. acquireThirdPartyInfo fetches the current user's profile,
 * isFacebookContainsPermission checks a granted permission, and queryFriends pages through the
 * friend list. HTTP calls are posted to the SDK's HTTP thread and run through HttpsEngine, while
 * friend pages come from the Facebook SDK's GraphRequest. queryFriends handles one page at a time
 * and sends one callback per page. Each page's ids are sent to the SDK server to map Facebook ids
 * to SDK ids, and only friends with a mapping are returned.
 */
package com.galnotra.sdk.base.strategy.login.facebook;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.galnotra.sdk.Callback;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.database.AccountSQLiteHelper;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.model.ThirdPartyInfo;
import com.galnotra.sdk.base.model.ThirdPartyUserInfo;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.network.JsonResponse;
import com.galnotra.sdk.base.service.SDKRemoteCallback;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginManager extends BaseManager {
    private static final String TAG = "FacebookLoginManager";
    /**
     * Server path that takes a comma-separated fb_ids list. The data object in its response is
     * keyed by Facebook id, with the SDK id as the value.
     */
    private static final String FILE_REQUEST_GET_IDS_BY_FBIDS = "/v2/api/sdk/relation/get_ids_by_fbids";

    private static final class Result {
        private boolean bSuccess = false;
        private int errCode = -1;
        
        private synchronized void setValues(boolean bSuccess, int errCode) {
            this.bSuccess = bSuccess;
            this.errCode = errCode;
        }
        
        private synchronized Result copy() {
            Result result = new Result();
            result.errCode = this.errCode;
            result.bSuccess = this.bSuccess;
            return result;
        }
    }
    private Result mResult;

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public Object invoke(String funcName, Object... args) {
        // args are cast without checks, so each function name requires a matching type at args[0]:
        // a Callback, a String, or an SDKRemoteCallback.
        if ("acquireThirdPartyInfo".equals(funcName)){
            acquireThirdPartyInfo((Callback) args[0]);
            return null;
        }
        if ("isFacebookContainsPermission".equals(funcName)) {
            // Only this branch returns a value, a Boolean boxed from the check; the other two
            // names return null and deliver results through their callbacks.
            return isFacebookContainsPermission((String) args[0]);
        }
        if("queryFriends".equals(funcName)) {
            queryFriends((SDKRemoteCallback) args[0]);
        }
        return null;
    }

    /**
     * The id and token come from the Facebook SDK's current AccessToken, with the locally stored
     * record as a fallback. The callback receives a Bundle holding a ThirdPartyUserInfo under the
     * key ThirdPartyUserInfo.
     */
    private void acquireThirdPartyInfo(final Callback callback) {
        String openId = null;
        String accessToken = null;
        // Exceptions while reading the current token are only logged. Both values stay null, so
        // the stored-info fallback below runs.
        try {
            AccessToken currentToken = AccessToken.getCurrentAccessToken();
            if (currentToken != null) {
                openId = currentToken.getUserId();
                accessToken = currentToken.getToken();
            }
        } catch (Exception e) {
            LLog.d(TAG, "acquireThirdPartyInfo fail", e);
        }

        // 取不到当前token时，使用本地保存的第三方信息
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
            // The fallback looks up the current user's stored record for the Facebook login type.
            // When a record exists, both values are replaced by the stored ones; when none exists,
            // they stay as they were.
            UserManager um = UserManager.getInstance();
            AccountSQLiteHelper accountSQLiteHelper = AccountSQLiteHelper.getInstance(SDKConfig.INSTANCE.getContext());
            ThirdPartyInfo thirdPartyInfo = accountSQLiteHelper.queryThirdPartyInfo(um.getCurrentUser(), LoginType.TYPE_FACEBOOK_LOGIN);
            if (thirdPartyInfo != null) {
                openId = thirdPartyInfo.getOpenID();
                accessToken = thirdPartyInfo.getAccessToken();
            }
        }

        // Both values are required. Otherwise the callback gets failure code 40 with a null
        // bundle, and no request is made.
        if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)) {
            final ThirdPartyUserInfo info = new ThirdPartyUserInfo();
            info.setOpenId(openId);
            info.setAccessToken(accessToken);

            final Map<String, String> params = new HashMap<String, String>();
            // Profile fields to request. Each is copied below only when it is present in the
            // response, and the token is sent as a query parameter.
            params.put("fields", "name,picture,email,gender");
            params.put("access_token", accessToken);

           // The request is issued from the SDK's HTTP thread, so acquireThirdPartyInfo returns at
           // once and the callback is called asynchronously.
           SDKRuntime.getInstance().getThreadManager().getHttpThreadHandler().post(new Runnable() {
               @Override
               public void run() {
                   SDKRuntime.getInstance().getHttpsEngine().getHttpsRequestAsync("graph.facebook.com", 443, "/v2.8/me", params, null, new HttpsEngine.HttpRequestListener() {
                       @Override
                       public void onSuccess(int statusCode, String resJson, Bundle extra) {
                           int errCode = 0;
                           try {
                               JSONObject o = new JSONObject(resJson);
                               // A body with an error key is treated as failure code 40, the same
                               // code used for missing credentials, and no profile fields are
                               // read.
                               if(o.has("error")) {
                                   errCode = 40;
                               } else {
                                   if(o.has("name")) {
                                       info.setName(o.optString("name"));
                                   }
                                   if(o.has("gender")) {
                                       // Gender is matched case-insensitively: female gives 1 and
                                       // male gives 2. Any other value leaves gender unset on
                                       // info.
                                       String gender = o.optString("gender");
                                       if ("female".equalsIgnoreCase(gender)) {
                                           info.setGender(1);
                                       } else if ("male".equalsIgnoreCase(gender)) {
                                           info.setGender(2);
                                       }
                                   }
                                   if(o.has("email")) {
                                       info.setEmail(o.optString("email"));
                                   }
                                   // The avatar URL is nested as picture.data.url. Each level is
                                   // checked, so a missing level just leaves the avatar unset.
                                   if(o.has("picture")) {
                                       JSONObject picObj = o.optJSONObject("picture");
                                       if(picObj != null) {
                                           if(picObj.has("data")) {
                                               JSONObject data = picObj.optJSONObject("data");
                                               if(data != null) {
                                                   if(data.has("url")) {
                                                       info.setAvatarUrl(data.optString("url"));
                                                   }
                                               }
                                           }
                                       }
                                   }
                               }
                           }catch(JSONException e){
                               // A body that is not valid JSON is only printed. errCode stays 0,
                               // so the callback reports success with whatever fields were already
                               // set, at least the id and token.
                               e.printStackTrace();
                           }

                           Bundle data = new Bundle();
                           // info is returned on both success and failure, so callers always get
                           // the id and token that were used.
                           data.putSerializable("ThirdPartyUserInfo", info);

                           if (callback != null) {
                               callback.onCallback(errCode == 0, errCode, data);
                           }
                       }

                       @Override
                       public void onFail(int statusCode, Exception e, Bundle extra) {
                           Bundle data = new Bundle();
                           data.putSerializable("ThirdPartyUserInfo", info);

                           if (callback != null) {
                               // A transport failure reports code -2 and still carries info with
                               // the id and token.
                               callback.onCallback(false, -2, data);
                           }
                       }
                   }, 3);

               }
           });

        } else {
            if (callback != null) {
                callback.onCallback(false, 40, null);
            }
        }

    }

    /**
     * Only the SDK's current token is checked. Unlike acquireThirdPartyInfo, there is no fallback
     * to stored info, so a missing token or permission set gives false.
     */
    private boolean isFacebookContainsPermission(String permission) {
        if (permission == null) {
            return false;
        }
        AccessToken currentToken = AccessToken.getCurrentAccessToken();
        if (currentToken == null) {
            return false;
        }
        Set<String> permissions = currentToken.getPermissions();
        if (permissions == null) {
            return false;
        }
        return permissions.contains(permission);
    }

    void queryFriends(SDKRemoteCallback remoteCallback) {
        // The request uses the current token and no callback at creation; paging starts at index
        // 0, and the overload sets its own callback.
        GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), null);
        queryFriends(request, 0, remoteCallback);
    }

    /**
     * Runs one page. On success it maps that page's ids through the SDK server, reports the page,
     * and then calls itself with the next-page request and pageIndex + 1. Every report carries
     * pageIndex and hasNext so the caller can follow the paging.
     */
    private void queryFriends(final GraphRequest mRequest, final int pageIndex, final SDKRemoteCallback remoteCallback) {
        // A null request is reported as an empty final page: success, code 0, hasNext false and no
        // userInfoList.
        if (mRequest == null) {
            if (remoteCallback != null) {
                Bundle fail = new Bundle();
                fail.putInt("pageIndex", pageIndex);
                fail.putBoolean("hasNext", false);
                try {
                    remoteCallback.onResult(true, 0, fail);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        Bundle parameters = new Bundle();
        // Each page asks for at most 25 friends with the id, name, email and gender fields.
        parameters.putString("fields", "id,name,email,gender");
        parameters.putInt("limit", 25);
        mRequest.setParameters(parameters);
        mRequest.setCallback(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // No response and a Graph error both fail with -1 and hasNext false; the Graph
                // error also adds its message as errMsg.
                if (response == null) {
                    if (remoteCallback != null) {
                        Bundle fail = new Bundle();
                        fail.putInt("pageIndex", pageIndex);
                        fail.putBoolean("hasNext", false);
                        try {
                            remoteCallback.onResult(false, -1, fail);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    FacebookRequestError fre = response.getError();
                    if (fre != null) {
                        if (remoteCallback != null) {
                            Bundle fail = new Bundle();
                            fail.putInt("pageIndex", pageIndex);
                            fail.putBoolean("hasNext", false);
                            fail.putString("errMsg", fre.getErrorMessage());
                            try {
                                remoteCallback.onResult(false, -1, fail);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        boolean hasNext = false;
                        // hasNext is true exactly when the SDK can build a next-page request. That
                        // request is kept for the recursive call.
                        final GraphRequest nextRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                        if (nextRequest != null) {
                            hasNext = true;
                        }
                        JSONObject jsonObj = response.getJSONObject();
                        if (jsonObj != null) {
                            if (jsonObj.has("data")) {
                                final JSONArray dataArray = jsonObj.optJSONArray("data");
                                // Ids are joined with commas for the server, so ids 11, 22 and 33
                                // give "11,22,33". An entry without an id adds nothing, but the
                                // comma after the previous id stays.
                                if (dataArray != null && dataArray.length() > 0) {
                                    StringBuilder sb = new StringBuilder();
                                    JSONObject cObj;
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        cObj = dataArray.optJSONObject(i);
                                        if (cObj != null) {
                                            if (cObj.has("id")) {
                                                sb.append(cObj.optString("id"));
                                                if (i < dataArray.length() - 1) {
                                                    sb.append(',');
                                                }
                                            }
                                        }
                                    }
                                    final Map<String, String> extraReqMap = new HashMap<String, String>();
                                    extraReqMap.put("fb_ids", sb.toString());
                                    // Copied into a final local so the nested listener can read
                                    // it.
                                    final boolean finalHasNext = hasNext;

                                    // The mapping call is posted to the HTTP thread. Its result
                                    // arrives in the listener, and only there does paging go on.
                                    SDKRuntime.getInstance().getThreadManager().getHttpThreadHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            SDKRuntime.getInstance().getHttpsEngine().postHttpsRequestAsync(FILE_REQUEST_GET_IDS_BY_FBIDS, extraReqMap, new HttpsEngine.HttpRequestListener() {
                                                @Override
                                                public void onSuccess(int statusCode, String resJson, Bundle extra) {
                                                    JsonResponse jsonResponse = JsonResponse.parseData(FILE_REQUEST_GET_IDS_BY_FBIDS, resJson);
                                                    // The parsed response goes to the shared proto
                                                    // result listeners before this method checks whether
                                                    // it succeeded.
                                                    BaseProtoHandler.callProtoResultListeners(jsonResponse);
                                                    // The list is built by walking this page's Graph
                                                    // entries again. Only entries whose Facebook id is a
                                                    // key in the server's data object are kept, and that
                                                    // key's value becomes openId. For example, data
                                                    // {"11": 9001} turns friend 11 into openId "9001".
                                                    if (jsonResponse.isSuccess()) {
                                                        ArrayList<ThirdPartyUserInfo> mThirdPartyUserInfoList = new ArrayList<ThirdPartyUserInfo>();
                                                        JSONObject data = jsonResponse.getData();
                                                        if (data != null) {
                                                            for (int i = 0; i < dataArray.length(); i++) {
                                                                JSONObject friendObj = dataArray.optJSONObject(i);
                                                                if (friendObj != null && friendObj.has("id")) {
                                                                    String fbId = friendObj.optString("id");
                                                                    if (data.has(fbId)) {
                                                                        ThirdPartyUserInfo info = new ThirdPartyUserInfo();
                                                                        info.setOpenId(String.valueOf(data.optLong(fbId)));
                                                                        info.setName(friendObj.optString("name"));
                                                                        // The avatar URL is derived from the Facebook id,
                                                                        // because picture is not among the requested fields.
                                                                        info.setAvatarUrl(String.format(Locale.US, "https://graph.facebook.com/%s/picture", fbId));
                                                                        info.setEmail(friendObj.optString("email"));
                                                                        // This match is case-sensitive, and an unknown value
                                                                        // is set to 0 explicitly.
                                                                        String gender = friendObj.optString("gender");
                                                                        if ("male".equals(gender)) {
                                                                            info.setGender(2);
                                                                        } else if ("female".equals(gender)) {
                                                                            info.setGender(1);
                                                                        } else {
                                                                            info.setGender(0);
                                                                        }
                                                                        mThirdPartyUserInfoList.add(info);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // The page is reported before the next one is
                                                        // requested, so callbacks arrive in page order. A
                                                        // page's list is empty when none of its friends have
                                                        // a mapping.
                                                        if (remoteCallback != null) {
                                                            Bundle success = new Bundle();
                                                            success.putInt("pageIndex", pageIndex);
                                                            success.putBoolean("hasNext", finalHasNext);
                                                            success.putSerializable("userInfoList", mThirdPartyUserInfoList);
                                                            try {
                                                                remoteCallback.onResult(true, 0, success);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        // Paging continues only after a successful mapping.
                                                        // A server or transport failure reports hasNext
                                                        // false.
                                                        if (finalHasNext) {
                                                            queryFriends(nextRequest, pageIndex + 1, remoteCallback);
                                                        }
                                                    } else {
                                                        // A server-side failure passes on the server's own
                                                        // error code and message.
                                                        if (remoteCallback != null) {
                                                            Bundle fail = new Bundle();
                                                            fail.putInt("pageIndex", pageIndex);
                                                            fail.putBoolean("hasNext", false);
                                                            fail.putString("errMsg", jsonResponse.getErrMsg());
                                                            try {
                                                                remoteCallback.onResult(false, jsonResponse.getErrCode(), fail);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFail(int statusCode, Exception e, Bundle extra) {
                                                    // A transport failure uses code -2, with the
                                                    // exception's message when there is one.
                                                    if (remoteCallback != null) {
                                                        Bundle fail = new Bundle();
                                                        fail.putInt("pageIndex", pageIndex);
                                                        fail.putBoolean("hasNext", false);
                                                        if (e != null) {
                                                            fail.putString("errMsg", e.getLocalizedMessage());
                                                        }
                                                        try {
                                                            remoteCallback.onResult(false, -2, fail);
                                                        } catch (Exception e1) {
                                                            e1.printStackTrace();
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    // An empty data array is reported as success without
                                    // userInfoList, keeping the hasNext value from the response.
                                    if (remoteCallback != null) {
                                        Bundle success = new Bundle();
                                        success.putInt("pageIndex", pageIndex);
                                        success.putBoolean("hasNext", hasNext);
                                        try {
                                            remoteCallback.onResult(true, 0, success);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                // Same report when the body has no data key.
                                if (remoteCallback != null) {
                                    Bundle success = new Bundle();
                                    success.putInt("pageIndex", pageIndex);
                                    success.putBoolean("hasNext", hasNext);
                                    try {
                                        remoteCallback.onResult(true, 0, success);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            // Same report when the response has no JSON body.
                            if (remoteCallback != null) {
                                Bundle success = new Bundle();
                                success.putInt("pageIndex", pageIndex);
                                success.putBoolean("hasNext", hasNext);
                                try {
                                    remoteCallback.onResult(true, 0, success);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        });
        // executeAsync returns at once; onCompleted runs when the Graph call finishes.
        mRequest.executeAsync();
    }
}
