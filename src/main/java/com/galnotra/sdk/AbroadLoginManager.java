/*
 * Manages the accounts saved on this device. Accounts are listed from UserManager's cached login
 * users, while entries are read, deleted and given new tokens through AutoLoginUtil. A login can
 * be started from a saved uid and token, and a selection dialog reports the user's choice through
 * AbroadLoginCallback. Several entry points (updateToken, autoLogin, showLoginDialog) only forward
 * to one implementation, so changes in behaviour belong in the method they forward to.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.account.ui.view.AutoLoginUserDisplay;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 旧版本机账号管理：本机保存的账号、以保存的账号登录、账号选择对话框。
 * 调用方以 INSTANCE、Companion 或 a 取得同一实例。
 */
public class AbroadLoginManager {

    /**
     * The constructor is private, so this is the single instance; the two other static fields
     * refer to this same object.
     */
    public static final AbroadLoginManager INSTANCE = new AbroadLoginManager();
    public static final AbroadLoginManager Companion = INSTANCE;
    public static final AbroadLoginManager a = INSTANCE;

    /**
     * 账号选择对话框的结果；各调用方只实现其中几项
     */
    public interface AbroadLoginCallback {
        /**
         * Default no-op bodies let each caller override only the results it handles.
         */
        default void onAccountSelected(AccountInfo info) {
        }

        default void onCancel() {
        }

        default void onSkip() {
        }

        default void onOtherAccount() {
        }

        default void onMoreAccounts() {
        }
    }

    private AbroadLoginManager() {
    }

    /**
     * A new list is built on each call, with one AccountInfo per cached login user in
     * UserManager's order. Adding or removing entries in it leaves the stored accounts as they
     * are.
     */
    public List<AccountInfo> getLocalAccounts() {
        List<AccountInfo> accounts = new ArrayList<>();
        for (User user : UserManager.getInstance().getCachedLoginUsers()) {
            accounts.add(new AccountInfo(user));
        }
        return accounts;
    }

    /**
     * 账号的显示名：保存的名字，没有时为登录方式的名字
     */
    public String getAccountDisplayName(Context context, String accountId, LoginType type) {
        // The id string is parsed as a long to find the saved user, and AutoLoginUserDisplay
        // supplies the name shown for that user.
        return AutoLoginUserDisplay.getUserDisplayName(AutoLoginUtil.INSTANCE.getAutoLoginUser(Long.valueOf(accountId))).toString();
    }

    public void removeLocalAccount(AccountInfo info) {
        // The saved entry is found by the account's user id and then deleted.
        AutoLoginUtil.INSTANCE.deleteAutoLoginUser(AutoLoginUtil.INSTANCE.getAutoLoginUser(info.getUserId()));
    }

    public void updateAppToken(long appUid, String appToken) {
        AutoLoginUtil.INSTANCE.refreshAutoLoginUserToken(appUid, appToken);
    }

    public void updateToken(long appUid, String appToken) {
        updateAppToken(appUid, appToken);
    }

    public void a(long appUid, String appToken) {
        updateAppToken(appUid, appToken);
    }

    /**
     * 以保存的 uid 与 token 登录，结果由 LoginObserver 接收
     *
     * @param params 人机验证的附加参数，可为 null
     * @return 0 表示已发起登录，否则为错误码
     */
    public int loginWithUser(User user, BaseLoginStrategy strategy, int sessionId, HashMap<String, String> params) {
        // The null checks return separate codes before any request is built, so nothing is sent
        // when the user or the strategy is missing.
        if (user == null) {
            return 10020001;
        }
        if (strategy == null) {
            return 10020003;
        }
        // request carries the credentials to setLoginInfo, and bundle carries the descriptive
        // fields to startLogin.
        Map<String, String> request = new HashMap<>();
        request.put("player_id", "" + user.getAppUid());
        request.put("pass", user.getAppToken());
        Bundle bundle = new Bundle();
        LoginType loginType = user.getLoginType();
        if (loginType != null) {
            // -1 marks an unset value, so the key is left out rather than sent as "-1".
            if (loginType.getLoginType() != -1) {
                bundle.putString("type", "" + loginType.getLoginType());
            }
            if (loginType.getAuthType() != -1) {
                bundle.putString("auth_type", "" + loginType.getAuthType());
            }
        }
        bundle.putString("user_name", user.getName());
        bundle.putString("player_id", "" + user.getAppUid());
        // Extra params are merged last, so a key such as "pass" in params replaces the saved
        // value.
        if (params != null) {
            request.putAll(params);
        }
        strategy.setLoginInfo(request).startLogin(bundle);
        // 0 only means the login was started; the outcome arrives later.
        return 0;
    }

    public int autoLogin(User user, BaseLoginStrategy strategy, int sessionId, HashMap<String, String> params) {
        return loginWithUser(user, strategy, sessionId, params);
    }

    /**
     * 列出本机账号供选择，另有“其他账号”一项
     */
    public AbroadLoginConnection showSwitchDialog(Activity activity, String title, boolean cancelable,
                                                  final AbroadLoginCallback callback) {
        // The dialog has one item per saved account plus a final "other account" item. For
        // example, 2 accounts give 3 items, and tapping index 2 calls onOtherAccount.
        final List<AccountInfo> accounts = getLocalAccounts();
        String[] names = new String[accounts.size() + 1];
        for (int i = 0; i < accounts.size(); i++) {
            AccountInfo info = accounts.get(i);
            // An account without a name is shown by its numeric user id.
            names[i] = info.getName() != null ? info.getName() : String.valueOf(info.getUserId());
        }
        names[accounts.size()] = activity.getString(R.string.lilith_sdk_new_other_account);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setCancelable(cancelable)
                .setItems(names, (d, which) -> {
                    // which indexes the names array, whose first accounts.size() entries match the
                    // accounts list position for position.
                    if (which < accounts.size()) {
                        callback.onAccountSelected(accounts.get(which));
                    } else {
                        callback.onOtherAccount();
                    }
                })
                .setOnCancelListener(d -> callback.onCancel())
                .show();
        // The connection lets callers check or close the dialog after this call returns.
        return new AbroadLoginConnection(dialog);
    }

    public AbroadLoginConnection showLoginDialog(Activity activity, String title, boolean cancelable,
                                                 AbroadLoginCallback callback) {
        return showSwitchDialog(activity, title, cancelable, callback);
    }
}
