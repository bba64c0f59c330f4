/*
 * Drives the compliance heartbeat and turns its results into AbuseObserver notifications, which
 * AbusePreventionDialogManager shows as UI. onCreate installs the heartbeat callback and registers
 * a main-activity observer. Each resume of the main activity triggers a heartbeat for a logged-in,
 * unidentified user when the SDK is not foreign or is set for Vietnam. Each recognised result
 * posts code 26, 62 or 63 and cancels the heartbeat; onDestroy cancels it and unregisters the
 * observer.
 */
package com.galnotra.sdk.abroad.abuse;

import com.galnotra.sdk.account.AccountService;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.observer.MainActivityLifeCycleObserver;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.compliance.ComplianceServiceFactory;
import com.galnotra.sdk.compliance.abuse.HeartBeatType;
import com.galnotra.sdk.compliance.observer.AbuseObserver;

public class AbusePreventionManager extends BaseManager {

    private static final String TAG = "AbusePreventionManager";

    private final MainActivityLifeCycleObserver mMainActivityLifeCycleObserver = new MainActivityLifeCycleObserver() {
        @Override
        protected void onMainActivityResume() {
            AccountService accountService = ServiceManager.getInstance().get(AccountService.class);
            //账号服务未接入或用户为空
            if (accountService == null || accountService.getCurrentUser() == null) {
                LLog.d(TAG, "Account Not Embed Or User is Null");
                return;
            }

            //非海外或者为越南
            if (!SDKConfig.INSTANCE.isForeign() || SDKConfig.INSTANCE.isVietnam()) {
                if (accountService.getCurrentUser().userInfo.isIdentified()) {
                    LLog.d(TAG, "User is Null Or Has Identify");
                    return;
                }

                // Runs on every resume, so until the user is identified, a heartbeat is requested
                // each time the main activity comes back.
                ComplianceServiceFactory.getInstance().triggerHeartBeat();
            }
        }
    };

    @Override
    public void onCreate() {
        LLog.d(TAG, "onCreate: ");

        // The reserve arguments are ignored, and any type other than the three below leaves the
        // heartbeat running.
        ComplianceServiceFactory.getInstance().setHeartBeatCallback((type, reserve1, reserve2) -> {
            if (type == HeartBeatType.TYPE_GUEST_TIMEOUT) {
                AbuseObserver.notifyObserver(26, 0);
                // Cancelling after each limit stops further heartbeats until the next
                // main-activity resume triggers one again.
                ComplianceServiceFactory.getInstance().cancelHeartBeat();
                LLog.re(TAG, "GUEST_TIMEOUT");
            } else if (type == HeartBeatType.TYPE_CHILDREN_ONCE_ONLINE_LIMIT) {
                AbuseObserver.notifyObserver(62, 0);
                ComplianceServiceFactory.getInstance().cancelHeartBeat();
                LLog.re(TAG, "CHILDREN_ONCE_ONLINE_LIMIT");
            } else if (type == HeartBeatType.TYPE_CHILDREN_ONE_DAY_ONLINE_LIMIT) {
                AbuseObserver.notifyObserver(63, 0);
                ComplianceServiceFactory.getInstance().cancelHeartBeat();
                LLog.re(TAG, "CHILDREN_ONE_DAY_ONLINE_LIMIT");
            }
        });

        Observables.getInternal().addObserver(mMainActivityLifeCycleObserver);
    }

    @Override
    public void onDestroy() {
        ComplianceServiceFactory.getInstance().cancelHeartBeat();

        Observables.getInternal().deleteObserver(mMainActivityLifeCycleObserver);
    }
}
