/*
 * Singleton that turns account flow outcomes (login, switch, bind, email code, email binding) into
 * broadcasts through the CommSendBroadcast singleton. Most outcomes have several alias methods
 * that all end in the same broadcast call. It keeps no state of its own and fetches the broadcast
 * singleton on every call. exitFlow is the one method that sends no broadcast: it closes the SDK
 * activities through SDKUIState instead.
 */
package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.lifecycle.SDKUIState;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;

/**
 * 旧版无UI界面的结果通知，转交 {@link CommSendBroadcast}（登录 3、切换 6、绑定 4、发码 45、绑定邮箱 46）。
 * 旧接口 a() 同 getInstance()，e(ctx) 同 finishLogin(ctx)。
 */
public class AccountSwitcher {

    /**
     * Created eagerly. The private constructor keeps this the only instance, returned by both
     * getInstance and a().
     */
    private static final AccountSwitcher INSTANCE = new AccountSwitcher();

    public static AccountSwitcher getInstance() {
        return INSTANCE;
    }

    public static AccountSwitcher a() {
        return INSTANCE;
    }

    private AccountSwitcher() {
    }

    /**
     * Looked up on every call rather than cached, so this class holds no reference to the
     * broadcaster.
     */
    private CommSendBroadcast broadcast() {
        return CommSendBroadcast.getInstance();
    }

    // region 登录
    public void notifyLoginSuccess(Context ctx) {
        broadcast().notifyLoginAccountSuccess(ctx);
    }

    /**
     * Goes out as the same plain login success as notifyLoginSuccess. Nothing about Google is
     * passed to the broadcast.
     */
    public void notifyGoogleLoginSuccess(Context ctx) {
        broadcast().notifyLoginAccountSuccess(ctx);
    }

    public void login(Context ctx) {
        broadcast().notifyLoginAccountSuccess(ctx);
    }

    /**
     * Whatever the action, this reports login success only.
     */
    public void sendActionSuccessBroadcast(Context ctx) {
        broadcast().notifyLoginAccountSuccess(ctx);
    }

    /**
     * 首次成功按登录通知，之后按切换账号通知
     */
    public void finishLogin(Context ctx) {
        broadcast().notifyLoginOrSwitchAccountSuccess(ctx);
    }

    public void onLoginSuccess(Context ctx) {
        finishLogin(ctx);
    }

    public void e(Context ctx) {
        finishLogin(ctx);
    }

    /**
     * The login type and error code are passed on unchanged, so receivers can tell which login
     * method failed and why.
     */
    public void notifyLoginFail(Context ctx, LoginType type, int errorCode) {
        broadcast().sendLoginAccountFailBroadcast(ctx, type, errorCode);
    }

    public void notifyLoginFailed(Context ctx, LoginType type, int errorCode) {
        notifyLoginFail(ctx, type, errorCode);
    }

    public void notifyGoogleLoginFailed(Context ctx, LoginType type, int errorCode) {
        notifyLoginFail(ctx, type, errorCode);
    }
    // endregion

    // region 切换账号
    public void notifySwitchSuccess(Context ctx) {
        broadcast().notifySwitchAccountSuccess(ctx);
    }

    public void switchAccount(Context ctx) {
        notifySwitchSuccess(ctx);
    }

    public void completeSwitch(Context ctx) {
        notifySwitchSuccess(ctx);
    }

    public void sendSwitchSuccessBroadcast(Context ctx) {
        notifySwitchSuccess(ctx);
    }

    public void notifySwitchFail(Context ctx, LoginType type, int errorCode) {
        broadcast().sendSwitchAccountFailBroadcast(ctx, type, errorCode);
    }
    // endregion

    // region 绑定
    public void notifyBindSuccess(Context ctx) {
        broadcast().sendBindSuccessBroadcast(ctx);
    }

    /**
     * closeAll is handed to the broadcast as is. onTouristBindSuccess always passes true here.
     */
    public void notifyBindSuccess(Context ctx, boolean closeAll) {
        broadcast().sendBindSuccessBroadcast(ctx, closeAll);
    }

    public void notifyBindSuccess(Context ctx, LoginType type, boolean closeAll) {
        broadcast().sendBindSuccessBroadcast(ctx, type, closeAll);
    }

    public void onBindSuccess(Context ctx, LoginType type, boolean closeAll) {
        notifyBindSuccess(ctx, type, closeAll);
    }

    /**
     * 游客绑定完成即结束流程，关闭 SDK 界面
     */
    public void onTouristBindSuccess(Context ctx) {
        notifyBindSuccess(ctx, true);
    }

    /**
     * 当前账号绑定了 type 对应的登录方式
     */
    public void setLoginType(Context ctx, LoginType type, boolean closeAll) {
        // Only broadcasts a bind success for type. Nothing is stored in this class.
        notifyBindSuccess(ctx, type, closeAll);
    }

    public void notifyBindFail(Context ctx, int errorCode, boolean closeAll) {
        broadcast().sendBindFailBroadcast(ctx, errorCode, closeAll);
    }
    // endregion

    // region 邮箱
    /**
     * 绑定邮箱失败
     */
    public void notifyError(Context ctx, int errorCode) {
        broadcast().sendBindEmailFailBroadcast(ctx, errorCode);
    }

    /**
     * Alias of notifyError, so it sends an email-binding failure broadcast rather than showing
     * anything itself.
     */
    public void showError(Context ctx, int errorCode) {
        notifyError(ctx, errorCode);
    }

    public void bindSucceeded(Context ctx) {
        broadcast().sendBindEmailSuccessBroadcast(ctx);
    }

    /**
     * 发送验证码失败
     */
    public void showVerifyError(Context ctx, int errorCode) {
        broadcast().sendEmailCodeFailBroadcast(ctx, errorCode);
    }

    public void showVerifySucceeded(Context ctx) {
        broadcast().sendEmailCodeSuccessBroadcast(ctx);
    }
    // endregion

    /**
     * 结束当前流程，关闭所有 SDK 界面
     */
    public void exitFlow(Context ctx) {
        // Closes the SDK activities directly, with no broadcast sent from here.
        SDKUIState.Companion.getInstance().finishAllSdkActivities();
    }
}
