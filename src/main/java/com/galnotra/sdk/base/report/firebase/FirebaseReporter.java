/*
 * Sends the SDK's events to Firebase Analytics. start obtains the analytics instance, switches
 * collection on or off from the ReportContext closed flag, caches device ids and stores the
 * messaging token through ReportUtil. Every reporting method returns early until the instance
 * exists. Plain and revenue events log the given name with their non-empty data plus a
 * "new_event_name" copy of the name. Revenue events also add currency, amount, transaction id and
 * the cached ids. Register and login log fixed event names with the login method.
 */
package com.galnotra.sdk.base.report.firebase;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.report.BaseReportStrategy;
import com.galnotra.sdk.base.report.ReportContext;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ReportUtil;
import com.galnotra.sdk.context.SDKContext;

import java.util.Iterator;
import java.util.Map;

/**
 * 接入firebase 分析应用内行为  统计: 付费行为、激活、注册、登录等种类额外的事件
 */
public class FirebaseReporter extends BaseReportStrategy {

    private final static String TAG = "FirebaseReporter";
    /**
     * Set in start even when the reporter is closed; collection is then disabled, but logEvent is
     * still called.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Both ids are read once in start and are attached only to revenue events, through wrapBundle.
     */
    private String mAndroidId;
    private String mMacAdds;

    public FirebaseReporter(String type) {
        super(type);
    }

    @Override
    public boolean getSwitchControlBySelf() {
        return true;
    }

    @Override
    public void start(SDKContext context, ReportContext reportContext) {
        Application application = SDKConfig.INSTANCE.getApplication();
        if (application == null) {
            LLog.d(TAG, "application is null");
            return;
        }

        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
            // The flag is read on every start, so a later start can turn collection back on.
            if (reportContext.isReporterClosed(getReportType())) {
                mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
            } else {
                mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
            }
            mAndroidId = DeviceUtils.getAndroidId(application);
            mMacAdds = DeviceUtils.getMacAddress(application);


            FirebaseApp.initializeApp(application);
            // A null token is skipped, so only a real token is stored.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {

                LLog.d(TAG, "getToken token = " + token);
                if (token != null) {
                    ReportUtil.INSTANCE.putFirebaseToken(application, token);
                }

            });

        } catch (Exception e) {
            // Any failure, including in FirebaseAnalytics.getInstance, is only logged;
            // mFirebaseAnalytics may then stay null and reports are dropped.
            LLog.w(TAG, "FirebaseReporter==error==", e);
        }

    }

    @Override
    public void report(String name, String type, Map<String, String> reportData) {

        LLog.d(TAG, "report name = " + name);
        if (null == mFirebaseAnalytics || TextUtils.isEmpty(name)) {
            LLog.re(TAG, "report mFirebaseAnalytics is null or name is null");
            return;
        }

        Bundle bundle = new Bundle();
        // Put before the data, so a data key named "new_event_name" replaces it.
        bundle.putString("new_event_name", name);
        if (null != reportData && !reportData.isEmpty()) {
            Iterator<String> iterator = reportData.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = reportData.get(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    bundle.putString(key, value);
                }
            }
        }

        mFirebaseAnalytics.logEvent(name, bundle);
    }

    @Override
    public void reportWithRevenue(String name, String type, String cc, double revenue, Map<String, String> reportData) {

        LLog.d(TAG, "reportWithRevenue=" + name + "=" + cc + "=" + revenue);
        if (TextUtils.isEmpty(name)) {
            LLog.d(TAG, "reportWithRevenue is null");
            return;
        }

        if (null == mFirebaseAnalytics) {
            LLog.re(TAG, "reportRegister mFirebaseAnalytics is null");
            return;
        }

        String orderId = null;

        Bundle bundle = new Bundle();
        bundle.putString("new_event_name", name);
        if (null != reportData && !reportData.isEmpty()) {
            Iterator<String> iterator = reportData.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = reportData.get(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    bundle.putString(key, value);
                }
            }
        }
        // These three are written after the data, so they override data keys with the same names.
        // The revenue goes under both "revenue" and "value".
        bundle.putString("currency", cc);
        bundle.putDouble("revenue", revenue);
        bundle.putDouble("value", revenue);
        if (null != reportData) {
            // order_id is moved to "transaction_id"; an empty or absent id leaves the bundle as
            // built.
            orderId = reportData.get("order_id");
            if (!TextUtils.isEmpty(orderId)) {
                bundle.putString("transaction_id", orderId);
                bundle.remove("order_id");
            }
        }
        // Device ids are added last and overwrite any data keys named "android_id" or
        // "mac_address".
        wrapBundle(bundle);
        mFirebaseAnalytics.logEvent(name, bundle);
    }

    private void wrapBundle(Bundle bundle) {
        if (null == bundle) {
            return;
        }
        bundle.putString("android_id", mAndroidId);
        bundle.putString("mac_address", mMacAdds);
    }

    @Override
    public void reportRegister(User user) {
        LLog.reportTraceLog(TAG, "reportRegister");
        if (null == mFirebaseAnalytics) {
            LLog.re(TAG, "reportRegister mFirebaseAnalytics is null");
            return;
        }
        Bundle bundle = new Bundle();
        // Without a user or login type the method parameter is left out, but both events are still
        // logged.
        if (null != user && null != user.getLoginType()) {
            bundle.putString("method", user.getLoginType().name());
        } else {
            LLog.re(TAG, "reportRegister currentUser userManager is null");
        }
        // The same bundle is logged twice, first as "sign_up" and then as "event_activation".
        mFirebaseAnalytics.logEvent("sign_up", bundle);
        mFirebaseAnalytics.logEvent("event_activation", bundle);
    }

    @Override
    public void reportLogin(User user) {
        LLog.reportTraceLog(TAG, "report login = ");
        if (null == mFirebaseAnalytics) {
            LLog.re(TAG, "reportLogin mFirebaseAnalytics is null");
            return;
        }
        Bundle bundle = new Bundle();
        // A missing user or login type leaves the bundle empty with no error log, unlike
        // reportRegister.
        if (null != user && null != user.getLoginType()) {
            bundle.putString("method", user.getLoginType().name());
        }
        mFirebaseAnalytics.logEvent("login", bundle);
    }
}
