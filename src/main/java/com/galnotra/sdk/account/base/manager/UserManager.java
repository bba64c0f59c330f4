/*
 * Holds the SDK's account state in one shared instance: the current user, role, detail and VIP
 * records, a bundle of string extras, and a login flag. Setting a non-null current user broadcasts
 * its guest, identification, mobile-binding and domestic flags to receivers in the same package.
 * The same flags are also written to shared preferences. User detail is saved through
 * ObjectSaveUtil and read back when the in-memory copy is null. Auto-login users come from
 * AutoLoginUtil and are rebuilt as User objects. logout clears the stored last account id and the
 * latest auto-login entry, then resets the current user and the login flag.
 */
package com.galnotra.sdk.account.base.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.AutoLoginUser;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserDetail;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.model.VipInfo;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ObjectSaveUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 管理所有用户的信息
 */
public class UserManager {

    private static final String TAG = "UserManager";

    private User mCurrentUser;
    /**
     * Starts as an empty RoleInfo, so getRoleInfo returns non-null until setRoleInfo is given
     * null.
     */
    private RoleInfo mRoleInfo = new RoleInfo();
    /**
     * Never restored from disk into this field; getCurrentUserDetail falls back to the saved
     * object under "loginResult_detail" whenever this is null.
     */
    private UserDetail mCurrentUserDetail;
    private VipInfo mVipInfo;

    /**
     * Only string values go in, through putExtra, and every accessor ignores null or empty keys.
     */
    private final Bundle mExtra = new Bundle();

    /**
     * Kept apart from mCurrentUser: only setLogin changes it, and logout sets it to false.
     */
    private boolean isLogin = false;

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and class
     * initialization runs once, so every caller shares one object.
     */
    private static class SingletonHolder {
        private static final UserManager INSTANCE = new UserManager();
    }

    public static UserManager getInstance() {
        return UserManager.SingletonHolder.INSTANCE;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        mRoleInfo = roleInfo;
    }

    public RoleInfo getRoleInfo() {
        return mRoleInfo;
    }

    /**
     * set {@link UserDetail} for current user and persist it
     *
     * @param userDetail
     */
    public void setCurrentUserDetail(UserDetail userDetail) {

        // Null is ignored rather than treated as a clear, so the previous detail stays both in
        // memory and on disk.
        if (userDetail == null) {
            return;
        }

        mCurrentUserDetail = userDetail;
        ObjectSaveUtil.saveObject(SDKConfig.INSTANCE.getContext(), "loginResult_detail", userDetail);
    }


    /**
     * set current user{@link com.galnotra.sdk.base.model.User}
     *
     * @param user
     */
    public void setCurrentUser(User user) {
        // The field is assigned before the null check, so setCurrentUser(null) clears the user
        // without broadcasting or writing preferences; logout relies on this.
        mCurrentUser = user;

        if (user == null) {
            return;
        }
        Context context = SDKConfig.INSTANCE.getContext();
        if (context == null) {
            return;
        }
        boolean isForeign = SDKConfig.INSTANCE.isForeign();
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", 40);
        intent.putExtra("isGuest", user.isGuest());
        // user.userInfo must be non-null here and below, since its methods are called directly.
        intent.putExtra("isIdentified", user.userInfo.isIdentified());
        intent.putExtra("isBindMobile", user.userInfo.containsLoginType(LoginType.TYPE_MOBILE_LOGIN));
        // isDomestic is the inverse of SDKConfig's foreign flag.
        intent.putExtra("isDomestic", !isForeign);
        //发送广播
        context.sendBroadcast(intent);

        // The same four flags are kept in "com.galnotra.lilithsdk.user_bind_info" so they can still
        // be read after the broadcast; apply writes asynchronously.
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.galnotra.lilithsdk.user_bind_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isGuest", user.isGuest());
        editor.putBoolean("isIdentified", user.userInfo.isIdentified());
        editor.putBoolean("isBindMobile", user.userInfo.containsLoginType(LoginType.TYPE_MOBILE_LOGIN));
        editor.putBoolean("isDomestic", !isForeign);
        editor.apply();
    }

    /**
     * get current user{@link com.galnotra.sdk.base.model.User}.
     *
     * @return
     */
    public User getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * get current user{@link UserDetail}, falling back to the persisted one.
     *
     * @return
     */
    public UserDetail getCurrentUserDetail() {
        // The disk read is not stored back into mCurrentUserDetail, so each call repeats it until
        // setCurrentUserDetail runs.
        if (mCurrentUserDetail != null) {
            return mCurrentUserDetail;
        }
        return (UserDetail) ObjectSaveUtil.readObject(SDKConfig.INSTANCE.getContext(), "loginResult_detail");
    }

    /**
     * set {@link VipInfo}
     *
     * @param vipInfo
     */
    public void setVipInfo(VipInfo vipInfo) {
        mVipInfo = vipInfo;
    }

    /**
     * get {@link VipInfo}
     *
     * @return
     */
    public VipInfo getVipInfo() {
        if (mVipInfo != null) {
            return mVipInfo;
        } else {
            return null;
        }
    }

    public void putExtra(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            // A null value is stored as is, and getStringExtra then returns null just as for a
            // missing key.
            mExtra.putString(key, value);
        }
    }

    public String getStringExtra(String key) {
        if (!TextUtils.isEmpty(key)) {
            return mExtra.getString(key);
        }
        return null;
    }

    public boolean containsKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            // Checks only that the key is present, so a key stored with a null value still counts.
            return mExtra.containsKey(key);
        }
        return false;
    }

    public void removeKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            mExtra.remove(key);
        }
    }

    /**
     * set current login state
     *
     * @param isLogin
     */
    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    /**
     * if there is a logging user for game this will be TRUE.
     *
     * @return
     */
    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Returns null with no current user; otherwise builds a UserInfo with UserInfo.from and then
     * adds the user's extras onto it with putUserExtra.
     */
    public UserInfo queryCurrentUserInfo() {
        User currentUser = getCurrentUser();
        if (currentUser == null) {
            return null;
        }
        UserInfo userInfo = UserInfo.from(currentUser.userInfo);
        userInfo.putUserExtra(currentUser.userInfo.getUserExtra());
        return userInfo;
    }

    // whether a new user or not.
    public boolean isCurrentUserNewReg() {
        User currentUser = getCurrentUser();
        if (currentUser == null) {
            return false;
        }
        // Returns false when there is no current user.
        return currentUser.userInfo.isNewReg();
    }

    /**
     * get the last auto login user, or the old auto login user
     *
     */
    public User getAutoLoginUser() {
        // Any exception from AutoLoginUtil is printed and returns null, the same result as having
        // no stored user.
        try {
            // When auto-login is disabled, the result is null even if users are still stored.
            if (!AutoLoginUtil.INSTANCE.autoLoginEnabled()) {
                return null;
            }
            AutoLoginUser autoLoginUser = AutoLoginUtil.INSTANCE.getLastAutoLoginUser();

            User user = null;
            // The newest stored entry wins; a null or empty entry falls through to the older
            // storage format below.
            if (autoLoginUser != null && !autoLoginUser.isEmpty()) {
                user = new User(autoLoginUser.getAppUid(), autoLoginUser.getAppToken(), autoLoginUser.getLoginType());
                user.setName(autoLoginUser.getName());
            }

            if (user == null) {
                // try to support old auto login user
                user = AutoLoginUtil.INSTANCE.getOldAutoLoginUser();
            }
            return user;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * only the auto login user is exists, the auto login could go on.
     *
     */
    public boolean isAutoLoginSupported() {
        // Goes through getAutoLoginUser, so storage is read on every call and the disabled flag is
        // respected.
        User user = getAutoLoginUser();
        return user != null;
    }

    //sdk获取所有缓存用户
    public List<User> getCachedLoginUsers() {
        // Returned even on error, so an exception mid-loop yields the users converted up to that
        // point.
        List<User> cachedLoginUsers = new ArrayList<User>();
        try {
            List<AutoLoginUser> list = AutoLoginUtil.INSTANCE.getReversedAutoLoginUsers();
            for (AutoLoginUser autoLoginUser : list) {
                User user = null;
                // Null or empty entries are skipped, so the result can be shorter than the stored
                // list; the order follows getReversedAutoLoginUsers.
                if (autoLoginUser != null && !autoLoginUser.isEmpty()) {
                    user = new User(autoLoginUser.getAppUid(), autoLoginUser.getAppToken(), autoLoginUser.getLoginType());
                    user.setName(autoLoginUser.getName());
                    cachedLoginUsers.add(user);
                }
            }
        } catch (Exception e) {
            LLog.w(TAG, "getCachedLoginUsers error", e);
        }
        return cachedLoginUsers;
    }

    //本地退出登录
    public void logout() {

        Context context = SDKConfig.INSTANCE.getContext();
        if (context == null) {
            // Without a context nothing is cleared, including the in-memory user and the login
            // flag.
            return;
        }
        final SharedPreferences sharedPreferences =
                context.getSharedPreferences(
                        Constants.SPConstants.SP_NAME_LAST_ACCOUNT, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            sharedPreferences.edit().remove("last_login_ID").apply();
        }
        AutoLoginUtil.INSTANCE.disableAutoLogin();
        // Deletes whatever entry getLastAutoLoginUser returns at this moment, after auto-login has
        // been disabled.
        AutoLoginUtil.INSTANCE.deleteAutoLoginUser(AutoLoginUtil.INSTANCE.getLastAutoLoginUser());
        // Passing null only clears the field; no broadcast or preference write happens.
        setCurrentUser(null);
        setLogin(false);
    }

    // role id parsed as long, 0 when missing or not numeric
    public long getRoleId() {
        RoleInfo roleInfo = getRoleInfo();
        if (roleInfo != null) {
            try {
                // For example, "12345" gives 12345, while null, "abc" or a value outside the long
                // range throws NumberFormatException and gives 0.
                return Long.parseLong(roleInfo.getRoleId());
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

}
