/*
 * Declares a Facebook friend query that returns nothing; the list or an error string arrives
 * through the callback.
 */
package com.galnotra.sdk.account.interfaces.account;

import android.app.Activity;

import com.galnotra.sdk.core.async.ResultCallback;

import java.util.List;

/**
 * 第三方好友列表
 */
public interface IThirdFriendList {

    void queryFBFriends(Activity activity, boolean auth, ResultCallback<List<FBFriendInfo>, String> callback);
}
