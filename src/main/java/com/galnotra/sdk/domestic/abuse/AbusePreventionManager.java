/*
 * Connects the compliance heartbeat to the anti-addiction prompts. onCreate registers a heartbeat
 * callback that maps each result type to a dialog code for AbusePreventionDialogManager. It also
 * registers a main-activity observer that triggers the heartbeat on every resume for a user who is
 * unidentified or below age level 4. Blocking results cancel the heartbeat after their dialog is
 * posted, while a normal result may show a notice once and leaves the heartbeat running. In audit
 * mode no prompt is shown. onDestroy undoes onCreate.
 */
package com.galnotra.sdk.domestic.abuse;

import com.galnotra.sdk.account.AccountService;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.model.ComplicanceMode;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.observer.MainActivityLifeCycleObserver;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.SPUtil;
import com.galnotra.sdk.compliance.ComplianceServiceFactory;

public class AbusePreventionManager extends BaseManager {

    private static final String TAG = "AbusePreventionManager";

    /**
     * Blocking results cancel the heartbeat, so a resume of the main activity is what starts it
     * again for a user still subject to checks.
     */
    private final MainActivityLifeCycleObserver mMainActivityLifeCycleObserver =
            new MainActivityLifeCycleObserver() {
                @Override
                protected void onMainActivityResume() {

                    LLog.d("HeartBeatManager", "onMainActivityResume: ");
                    AccountService accountService =
                            ServiceManager.getInstance().get(AccountService.class);
                    // With no account service or no logged-in user, nothing is triggered.
                    if (accountService == null || accountService.getCurrentUser() == null) {
                        LLog.d(TAG, "Account Not Embed Or User is Null");
                        return;
                    }
                    User user = accountService.getCurrentUser();
                    UserInfo userInfo = user.userInfo;
                    // For example, an identified user at level 3 triggers the heartbeat, and an
                    // identified user at level 4 only gets a log line.
                    if (!userInfo.isIdentified()
                            || userInfo.getAgeLevel() < 4) {
                        //如果用户尚未认证或者未成年，则开始心跳探测
                        ComplianceServiceFactory.getInstance().triggerHeartBeat();
                    } else {
                        LLog.d(TAG, "User is Null Or Had Identify And Adult");
                    }
                }
            };

    @Override
    public void onCreate() {
        LLog.d(TAG, "onCreate: ");
        // ageLimit is used only for the age-limit result. The other types pass 0 through the
        // two-argument overload.
        ComplianceServiceFactory.getInstance().setHeartBeatCallback((type,
                                                                     response, ageLimit) -> {
            LLog.d(TAG, "setHeartBeatCallback response = " + String.valueOf(type));
            //审核模式直接return。
            if (SDKConfig.INSTANCE.isAudit()) {
                LLog.e(TAG, "SDKRuntime.getInstance().getAudit() = " + "onRequestCallback =" + SDKConfig.INSTANCE.isAudit());
            } else {
                // Blocking types map to codes 58, 26, 28 and 27 and cancel the heartbeat.
                // TYPE_NORMAL never cancels it, and unknown types do nothing.
                switch (type) {
                    case TYPE_AGE_LIMIT:
                        showAlertForBroadcast(58, ageLimit, true);
                        break;
                    case TYPE_GUEST_TIMEOUT:
                        showAlertForBroadcast(26, true);
                        break;
                    case TYPE_NORMAL:
                        showChildrenNoticeOrNot();
                        break;
                    case TYPE_CHILDREN_FORBIDDEN:
                        showAlertForBroadcast(28, true);
                        break;
                    case TYPE_CHILDREN_TIMEOUT:
                        showAlertForBroadcast(27, true);
                        break;
                    default:
                        break;
                }
            }
        });
        // Registered after the callback, so a heartbeat triggered on resume already has a receiver
        // for its results.
        Observables.getInternal().addObserver(mMainActivityLifeCycleObserver);
    }

    @Override
    public void onDestroy() {
        ComplianceServiceFactory.getInstance().cancelHeartBeat();
        // Removes the same observer instance that onCreate added.
        Observables.getInternal().deleteObserver(mMainActivityLifeCycleObserver);
    }

    private void showAlertForBroadcast(int type, boolean shouldCancelHeartBeat) {
        // The 0 threshold is ignored by showDialog for every code except 58.
        showAlertForBroadcast(type, 0, shouldCancelHeartBeat);
    }

    private void showAlertForBroadcast(int type, int ageLimit, boolean shouldCancelHeartBeat) {
        LLog.d(TAG, "broadcast type = " + type + ", ageLimit = " + ageLimit);
        // showDialog resolves the game activity itself and posts the dialog. This call returns
        // before the dialog is on screen, so the cancel below follows the post at once.
        AbusePreventionDialogManager.getInstance().showDialog(type, ageLimit);
        if (shouldCancelHeartBeat) {
            ComplianceServiceFactory.getInstance().cancelHeartBeat();
        }
    }

    /**
     * Applies only in DOMESTIC compliance mode. The stored flag is written before the notice is
     * posted, so from then on normal results skip this path even if no dialog appeared, for
     * example when there is no activity.
     */
    private void showChildrenNoticeOrNot() {
        if (SDKConfig.INSTANCE.isComplicanceMode() == ComplicanceMode.DOMESTIC) {
            boolean isCheckedAdult = SPUtil.getBoolean("SP_KEY_IS_ADULT_CHECK", false);
            LLog.d(TAG, "NORMAL isCheckedAdult=" + isCheckedAdult);
            if (!isCheckedAdult) {
                AccountService accountService = ServiceManager.getInstance().get(AccountService.class);
                User user = (accountService != null ? accountService.getCurrentUser() : null);
                if (user != null) {
                    UserInfo userInfo = user.userInfo;
                    LLog.d(TAG, "NORMAL userInfo=" + userInfo);
                    //已实名认证且非防沉迷成员才上报提示未成年人弹窗。
                    if (userInfo.isIdentified() && !userInfo.isAbusePrevented()) {
                        SPUtil.put("SP_KEY_IS_ADULT_CHECK", true);
                        // false keeps the heartbeat running, because a notice does not block play.
                        showAlertForBroadcast(50, false);
                    }
                }
            }
        }
    }
}
