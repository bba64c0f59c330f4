/*
 * Shows the anti-addiction prompts for a numeric type code: an age-limit dialog, a guest-timeout
 * jump to an identification screen, children timeout and forbidden-time dialogs, and a children
 * notice. Dialog work is posted to the main thread. The shared singleton keeps two Alert
 * references, so a new dialog of the same kind dismisses the one still on screen. Exit buttons end
 * the process through the current game activity, and switch-account buttons launch an in-package
 * activity by action name. The switch button is left out when the channel hides that scene, a
 * setting read once in the constructor.
 */
package com.galnotra.sdk.domestic.abuse;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.base.channel.ChannelBehaviorScene;
import com.galnotra.sdk.base.channel.ChannelServiceFactory;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.ui.Alert;
import com.galnotra.sdk.biz.compliance_ui.R;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ProcessUtil;
import com.galnotra.sdk.lifecycle.SDKUIState;

public class AbusePreventionDialogManager extends BaseManager {

    private static final String TAG = "AbusePreventionDialogManager";
    /**
     * Eager singleton: the constructor runs at class initialization, so ChannelServiceFactory must
     * already answer isSceneHide when this class is first touched.
     */
    private static final AbusePreventionDialogManager INSTANCE = new AbusePreventionDialogManager();

    /**
     * When true, the children timeout, forbidden-time and age-limit dialogs offer only the exit
     * button.
     */
    private boolean hideSwitchBtn;
    /**
     * Shared by showActivityForChildren and showAgeLimitAlert, so codes 27, 28 and 58 replace one
     * another instead of stacking. It is read and written only inside runnables posted to the main
     * looper.
     */
    private Alert alertDialogChildren;
    /**
     * Kept apart from alertDialogChildren so that a notice never dismisses a blocking dialog. It
     * only replaces an earlier notice.
     */
    private Alert adultNoticeAlert;
    /**
     * Both actions go through showActivity, which limits the intent to the host package: IDENTIFY
     * for guest timeout, SWITCH for the switch-account buttons.
     */
    private static final String ACTION_SWITCH = "com.galnotra.sdk.action.switch_account";
    private static final String ACTION_IDENTIFY = "com.galnotra.sdk.action.identify";
    public static AbusePreventionDialogManager getInstance() {
        return INSTANCE;
    }

    public AbusePreventionDialogManager() {
        hideSwitchBtn = ChannelServiceFactory.getInstance().isSceneHide(ChannelBehaviorScene.SwitchAccount);
        alertDialogChildren = null;
        adultNoticeAlert = null;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * @param type 弹窗类型
     * @param ageThreshold  年龄门槛，仅用于年龄限制弹窗
     *
     */
    public void showDialog(int type, int ageThreshold) {
        // The tracked game activity may be null. Each branch below copes with that, either by
        // skipping or by checking inside the posted runnable.
        Activity activity = SDKUIState.Companion.getInstance().getGameActivity();
        showDialog(activity, type, ageThreshold);
    }

    public void showDialog(Activity activity, int type,int ageThreshold) {
        // Type codes match those sent by AbusePreventionManager, and unknown codes show nothing.
        // Case 58 reads a string from the activity on the calling thread, so it shows nothing
        // when the activity is null.
        switch (type) {
            case 58: // age limit
                if (activity == null) {
                    break;
                }
                // The resource text is passed on as a format string, and showAgeLimitAlert fills
                // its placeholder with ageThreshold. For example, 16 is inserted into the message.
                showAgeLimitAlert(activity, activity.getString(R.string.lilith_sdk_abuse_prevention_notice_age_limit),
                            ageThreshold);
                break;
            case 26: // guest timeout
                // Unlike the other codes, guest timeout shows no dialog and opens the identify
                // activity at once. With a null activity, showActivity only logs.
                showActivityGustTimeOut(activity);
                break;
            case 27: // children timeout
                showActivityForChildren(activity, R.string.lilith_sdk_abuse_prevention_notice_children_timeout, "ChildrenTimeout");
                break;
            case 28: // children forbidden time
                showActivityForChildren(activity, R.string.lilith_sdk_abuse_prevention_notice_children_notlogin_thistime,
                        "ChildrenForbiddenTime");
                break;
            case 50: // children notice
                showActivityForChildrenNotice(activity, R.string.lilith_sdk_abuse_prevention_notice_children_notice);
                break;
            default:
                break;
        }
    }

    private void showActivityGustTimeOut(Activity activity){
        showActivity(activity, ACTION_IDENTIFY);
        LLog.reportTraceLog("page_heartbeat", "type = GuestTimeout");
    }

    /**
     * The resource id goes to setMessage, and type is used only in the trace log after posting.
     */
    private void showActivityForChildren(final Activity activity,final int drawableId,final String type){
        // A main-looper Handler makes the dialog build on the UI thread whichever thread calls
        // showDialog.
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(() -> {
            // The null check sits inside the runnable, so the post and the trace log below still
            // happen for a null activity.
            if (activity == null) {
                return;
            }
            // The dialog is not cancelable, so an older one left open would sit beneath the new
            // one; dismissing it first keeps one blocking dialog at a time.
            if (alertDialogChildren != null && alertDialogChildren.isShowing()) {
                alertDialogChildren.dismiss();
            }
            Alert.Builder builder = new Alert.Builder(activity)
                    .setMessage(drawableId)
                    .setCancelable(false)
                    .setDismissOnClick(false)
                    .setPositiveButton(R.string.lilith_sdk_confirm, (dialog, which) -> {
                        // Each button handler dismisses the dialog itself.
                        dialog.dismiss();
                        // Exits with the game activity current at click time, not the activity
                        // captured when the dialog was built.
                        ProcessUtil.exit(SDKUIState.Companion.getInstance().getGameActivity());
                    });
            if (!hideSwitchBtn) {
                builder.setNegativeButton(R.string.lilith_sdk_new_switch_account,
                        (dialog, which) -> {
                            dialog.dismiss();
                            showActivity(activity, ACTION_SWITCH);
                        });
            }
            // Saved so that the next children or age-limit dialog can dismiss this one.
            alertDialogChildren = builder.show();
        });
        // Runs on the calling thread right after posting, before the dialog is actually shown.
        LLog.reportTraceLog("page_heartbeat", "type="+type);
    }

    private void showActivityForChildrenNotice(Activity activity,int messageId) {
        // Posts through ThreadManager's UI handler. The string lookup happens inside the runnable,
        // after the null check.
        ThreadManager.getUIHandler().post(() -> {
            if (activity == null) {
                return;
            }
            String msg = activity.getString(messageId);
            if (adultNoticeAlert != null && adultNoticeAlert.isShowing()) {
                adultNoticeAlert.dismiss();
            }
            // Only a confirm button is set here and no exit or switch action, so the player can
            // continue after reading.
            adultNoticeAlert = new Alert.Builder(activity)
                    .setCancelable(false)
                    .setMessage(msg)
                    .setConfirmButton()
                    .show();
        });
        LLog.reportTraceLog("page_heartbeat",
                "type = "+"ChildrenNotice");
    }

    /**
     * Follows the same replace-then-build pattern as showActivityForChildren, but with the button
     * roles swapped: exit is the negative button and switch account is the positive one. Unlike
     * that method, it writes no trace log.
     */
    private void showAgeLimitAlert(final Activity activity, final String message, final int ageThreshold) {
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(() -> {
            if (activity == null) {
                return;
            }
            if (alertDialogChildren != null && alertDialogChildren.isShowing()) {
                alertDialogChildren.dismiss();
            }

            Alert.Builder builder = new Alert.Builder(activity)
                    .setMessage(String.format(message, ageThreshold))
                    .setCancelable(false)
                    .setDismissOnClick(false)
                    .setNegativeButton("退出游戏",
                            (dialog, which) -> {
                                dialog.dismiss();
                                ProcessUtil.exit(SDKUIState.Companion.getInstance().getGameActivity());
                            });

            if (!hideSwitchBtn) {
                builder.setPositiveButton("切换账号",
                        (dialog, which) -> {
                            dialog.dismiss();
                            showActivity(activity, ACTION_SWITCH);
                        });
            }
            alertDialogChildren = builder.show();
        });
    }

    /**
     * The implicit action is restricted with setPackage to this app, so only an activity of the
     * host package can handle it. SINGLE_TOP with CLEAR_TOP reuses an existing instance and clears
     * the activities above it.
     */
    private void showActivity(Activity activity, String actionName) {
        if (activity == null) {
            LLog.re(TAG, "AbusePreventionDialogManager activity is null");
            return;
        }
        // Any failure to start, such as no activity matching the action, is logged and swallowed,
        // so the dialog flow that called this carries on.
        try {
            Intent intent = new Intent(actionName);
            intent.setPackage(activity.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            // Can't start activity.
            LLog.e(TAG, "AbusePreventionDialogManager showActivity error", e);
        }
    }
}
