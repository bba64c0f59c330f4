/*
 * Builds broadcasts that report login, account switch, bind, email-code and email-bind outcomes to
 * the host app. Each uses the action from Constants.BroadcastConstants.getRequiredAction and is
 * limited to the caller's own package. Success senders read the current user from UserManager and
 * copy its app uid, token and login type into the intent. When there is no user, they fall back to
 * the matching failure sender with a fixed error code. Many senders then ask SDKUIState to finish
 * every SDK activity, after the broadcast has been sent. A static flag records the first
 * successful login broadcast, so later calls to notifyLoginOrSwitchAccountSuccess are reported as
 * switches.
 */
package com.galnotra.sdk.special.uiless.base;

import android.content.Context;
import android.content.Intent;

import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.error.EmailCodeError;
import com.galnotra.sdk.common.error.SendCodeError;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.lifecycle.SDKUIState;

/**
 * The class holds no per-instance state. Callers reach it through getInstance, except
 * sendUserForbiddenBroadcast, which is static.
 */
public class CommSendBroadcast {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final CommSendBroadcast ourInstance = new CommSendBroadcast();

    public static CommSendBroadcast getInstance() {
        return ourInstance;
    }

    /**
     * Set to true only by notifyLoginAccountSuccess, and only after it has sent a success
     * broadcast. Nothing in this class sets it back. volatile makes the write visible to callers
     * on other threads.
     */
    private static volatile boolean sDidNotifyLoginSuccess = false;

    /**
     * Chooses the path by the static flag. Before any successful login broadcast, it sends type 3
     * through notifyLoginAccountSuccess; afterwards, it sends type 6 through
     * notifySwitchAccountSuccess. A login attempt with no current user leaves the flag false, so
     * the next call is still treated as a login.
     */
    public void notifyLoginOrSwitchAccountSuccess(Context ctx) {
        if (sDidNotifyLoginSuccess) {
            LLog.i("CommSendBroadcast","notify switch account success");
            notifySwitchAccountSuccess(ctx);
        } else {
            LLog.i("CommSendBroadcast","notify login success");
            notifyLoginAccountSuccess(ctx);
        }
    }

    /**
     * Failure counterpart of notifySwitchAccountSuccess. It uses the same type 6 but sets
     * success=false and adds the given login type and error code, with no uid or token. Unlike the
     * success path, it leaves SDK activities open.
     */
    public void sendSwitchAccountFailBroadcast(Context context, LoginType type, int errorCode) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
        // Limiting the intent to the caller's package keeps the token and uid extras within this
        // app; every sender here applies the same limit.
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", 6);
        intent.putExtra("success", false);
        intent.putExtra("login_type", type);
        intent.putExtra("", errorCode);
        context.sendBroadcast(intent);
    }


    /**
     * Reads the user at call time, so the user must already be stored in UserManager. With a user,
     * it broadcasts type 6 with uid, token and the user's own login type. Without one, it logs and
     * sends the switch failure with LoginType.TYPE_NONE and 10021012.
     */
    public void notifySwitchAccountSuccess(Context ctx) {
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(ctx));
            intent.setPackage(ctx.getPackageName());
            intent.putExtra("type", 6);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            ctx.sendBroadcast(intent);

            // Finishing SDK activities comes after sendBroadcast has been called; the null-user
            // branch skips this and leaves the screens open.
            SDKUIState.
                Companion
                .getInstance()
                .finishAllSdkActivities();
        } else {
            LLog.re("send_broadcast", "send switch broadcast user is null");
            sendSwitchAccountFailBroadcast(ctx, LoginType.TYPE_NONE, 10021012);
        }
    }

    /**
     * Same shape as sendSwitchAccountFailBroadcast but with type 3, pairing it with
     * notifyLoginAccountSuccess. It neither sets the login flag nor closes SDK activities.
     */
    public void sendLoginAccountFailBroadcast(Context ctx, LoginType type, int errorCode) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(ctx));
        intent.setPackage(ctx.getPackageName());
        intent.putExtra("type", 3);
        intent.putExtra("success", false);
        intent.putExtra("login_type", type);
        intent.putExtra("", errorCode);
        ctx.sendBroadcast(intent);
    }

    /**
     * The only place that sets sDidNotifyLoginSuccess, and only after the success broadcast. A
     * missing user sends the login failure with TYPE_NONE and 10020002 and leaves the flag
     * unchanged.
     */
    public void notifyLoginAccountSuccess(Context ctx) {
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(ctx));
            intent.setPackage(ctx.getPackageName());
            intent.putExtra("type", 3);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            ctx.sendBroadcast(intent);
            sDidNotifyLoginSuccess = true;

            SDKUIState.
                Companion
                .getInstance()
                .finishAllSdkActivities();
        } else {
            sendLoginAccountFailBroadcast(ctx, LoginType.TYPE_NONE, 10020002);
        }
    }

    /**
     * Shorthand for the two-argument form with closeAll=true.
     */
    public void sendBindSuccessBroadcast(Context context) {
        sendBindSuccessBroadcast(context, true);
    }

    /**
     * Type 4 success carrying the current user's uid, token and stored login type; closeAll
     * decides whether SDK activities are finished afterwards. With no current user, it sends the
     * bind failure with 10020002 and always closes SDK activities, whatever closeAll was.
     */
    public void sendBindSuccessBroadcast(Context ctx, boolean closeAll) {
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(ctx));
            intent.setPackage(ctx.getPackageName());
            intent.putExtra("type", 4);
            intent.putExtra("success", true);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            ctx.sendBroadcast(intent);
            if (closeAll) {
                SDKUIState.
                    Companion
                    .getInstance()
                    .finishAllSdkActivities();
            }
        } else {
            sendBindFailBroadcast(ctx, 10020002, true);
        }
    }

    /**
     * Same as the two-argument form, except login_type is the loginType passed in rather than the
     * one stored on the user.
     */
    public void sendBindSuccessBroadcast(Context ctx, LoginType loginType, boolean closeAll) {
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(ctx));
            intent.setPackage(ctx.getPackageName());
            intent.putExtra("type", 4);
            intent.putExtra("success", true);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", loginType);
            ctx.sendBroadcast(intent);
            if (closeAll) {
                SDKUIState.
                    Companion
                    .getInstance()
                    .finishAllSdkActivities();
            }
        } else {
            sendBindFailBroadcast(ctx, 10020002, true);
        }
    }

    /**
     * Carries only type 4, the error code and success=false, with no user fields.
     */
    public void sendBindFailBroadcast(Context context, int errorCode, boolean closeAll) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", 4);
        intent.putExtra("", errorCode);
        intent.putExtra("success", false);
        context.sendBroadcast(intent);
        if (closeAll) {
            SDKUIState.
                Companion
                .getInstance()
                .finishAllSdkActivities();
        }
    }

    /**
     * Static, so it can be called without getInstance. The type 24 intent carries no other extras,
     * and SDK activities are always finished afterwards.
     */
    public static void sendUserForbiddenBroadcast(Context context) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", 24);
        context.sendBroadcast(intent);

        SDKUIState.
            Companion
            .getInstance()
            .finishAllSdkActivities();
    }

    /**
     * Type 45 success carries no user data and always closes SDK activities.
     */
    public void sendEmailCodeSuccessBroadcast(Context context) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", 45);
        intent.putExtra("success", true);
        context.sendBroadcast(intent);

        SDKUIState.
            Companion
            .getInstance()
            .finishAllSdkActivities();
    }

    /**
     * errorCode is used twice: the converted value goes into the code extra, while the raw value
     * is passed to SendCodeError to look up err_msg.
     */
    public void sendEmailCodeFailBroadcast(Context context, int errorCode) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", 45);
        intent.putExtra("success", false);
        // 此处有可能存在8位错误码，需要进行转化一下
        intent.putExtra("", CommonWidgetUtils.getFinalErrCode(errorCode));
        intent.putExtra("err_msg", SendCodeError.INSTANCE.getErrorMsg(context, errorCode));
        context.sendBroadcast(intent);

        SDKUIState.
            Companion
            .getInstance()
            .finishAllSdkActivities();
    }

    /**
     * Type 46 success with the current user's fields. A missing user falls back to
     * sendBindEmailFailBroadcast with 10020002, which also finishes SDK activities, so the SDK
     * screens close on both branches.
     */
    public void sendBindEmailSuccessBroadcast(Context ctx) {
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(ctx));
            intent.setPackage(ctx.getPackageName());
            intent.putExtra("type", 46);
            intent.putExtra("success", true);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            ctx.sendBroadcast(intent);

            SDKUIState.
                Companion
                .getInstance()
                .finishAllSdkActivities();
        } else {
            sendBindEmailFailBroadcast(ctx, 10020002);
        }
    }

    /**
     * Mirrors sendEmailCodeFailBroadcast but looks up err_msg through EmailCodeError, again using
     * the raw errorCode.
     */
    public void sendBindEmailFailBroadcast(Context context, int errorCode) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", 46);
        // 此处有可能存在8位错误码，需要进行转化一下
        intent.putExtra("", CommonWidgetUtils.getFinalErrCode(errorCode));
        intent.putExtra("success", false);
        intent.putExtra("err_msg", EmailCodeError.INSTANCE.getErrorMsg(context, errorCode));
        context.sendBroadcast(intent);

        SDKUIState.
            Companion
            .getInstance()
            .finishAllSdkActivities();
    }
}
