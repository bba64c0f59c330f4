/*
 * Bridges the SDK's reporting calls to the Facebook app events logger. start must run first.
 * Unless the reporter is closed, it initializes the Facebook SDK, creates the logger and loads a
 * per-event JSON config. Whether closed or not, it registers the Firebase messaging token as the
 * push registration id. report and reportWithRevenue pass each event through makeReportBundle,
 * which can rename it and map its data onto configured parameter names and defaults before it is
 * logged. Activity create and new-intent callbacks fetch a deferred app link and store its target
 * URI on the shared ReportContext when none is set yet.
 */
package com.galnotra.sdk.base.report.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.report.BaseReportStrategy;
import com.galnotra.sdk.base.report.ReportContext;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookReporter extends BaseReportStrategy {

    private final static String TAG = "FacebookReporter";
    /**
     * Stays null when the reporter is closed or logger creation threw; report and
     * reportWithRevenue then log nothing.
     */
    private AppEventsLogger appEventsLogger;
    /**
     * Saved in start so fetchAppLink can read and set the launch URI; while it is null, no
     * deferred link is fetched.
     */
    private ReportContext mReportContext;
    /**
     * Maps an event name to an object with optional "alias", "params" and "default" entries. It is
     * null when the reporter is closed or the config failed to parse, and then events keep their
     * names and raw data.
     */
    private JSONObject mEventConfig;

    public FacebookReporter(String type) {
        super(type);
    }

    @Override
    public boolean getSwitchControlBySelf() {
        return true;
    }

    @Override
    public void start(SDKContext context, ReportContext reportContext) {
        mReportContext = reportContext;
        Application application = SDKConfig.INSTANCE.getApplication();
        if (application == null) {
            LLog.d(TAG, "application is null");
            return;
        }

        if (reportContext.isReporterClosed(getReportType())) {
            LLog.d(TAG, "FacebookReporter is closed");
            // Only automatic event logging is turned off here; the Firebase token step below still
            // runs.
            FacebookSdk.setAutoLogAppEventsEnabled(false);
        } else {
            // Initialization happens once per process, so a later start call reuses the existing
            // SDK state.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(application);
            }

            FacebookSdk.setAutoLogAppEventsEnabled(true);
            AppEventsLogger.activateApp(application);
            // A NullPointerException here leaves appEventsLogger null, which silences all later
            // reports instead of failing start.
            try {
                appEventsLogger = AppEventsLogger.newLogger(application);
           } catch (NullPointerException e) {
                LLog.w(TAG, "AppEventsLogger is NullPointerException:" + e);
            }
            getFacebookEventConfig();
        }

        try {
            // FirebaseApp must be initialized before FirebaseMessaging.getInstance. Any exception
            // in this block is logged and start still returns normally.
            FirebaseApp.initializeApp(application);
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String s) {
                    AppEventsLogger.setPushNotificationsRegistrationId(s);
                    LLog.d(TAG, "onSuccess: getToken");
                }
            });
        } catch (Exception e) {
            LLog.w(TAG, "facebook initializeApp is Exception:", e);
        }

    }

    private void getFacebookEventConfig() {
        try {
            // A config string that is not valid JSON leaves mEventConfig unchanged, so events are
            // logged without renaming or mapping.
            mEventConfig = new JSONObject(SDKConfig.INSTANCE.getConfigParams().getFaceBookReportJson());
        } catch (JSONException e) {
            LLog.re(TAG, "=== getFacebookEventConfig fail === " + e);
            e.printStackTrace();
        }
    }

    private void fetchAppLink(Context context) {
        ReportContext reportContext = mReportContext;
        // Skips the fetch once a launch URI is known, so a later create or new intent does not
        // replace it. The callback writes to the local reference captured here.
        if(reportContext != null && reportContext.getLaunchUri() == null) {
            AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    LLog.d(TAG, "onDeferredAppLinkDataFetched: ");
                    if(appLinkData != null) {
                        // A null appLinkData means no deferred link, and the launch URI stays
                        // unset so the next activity event tries again.
                        reportContext.setLaunchUri(appLinkData.getTargetUri());
                    }
                }
            });
        }
    }

    @Override
    public void onGameActivityCreate(Activity gameActivity) {
        fetchAppLink(gameActivity.getApplicationContext());
    }

    @Override
    public void onGameActivityNewIntent(Activity gameActivity, Intent intent) {
        fetchAppLink(gameActivity.getApplicationContext());
    }

    /**
     * Builds the name and Bundle that are actually logged. With a config entry for the name, the
     * alias replaces the name, data values are renamed by position and defaults are added. Without
     * an entry, non-empty data pairs are copied as they are. Example: config
     * {"lv":{"alias":"level_up","params":["fb_level"],"default":{"src":"game"}}} with data
     * {level=5, extra=x} gives name level_up and bundle fb_level=5, src=game. extra is dropped
     * because its index 1 reaches the params length of 1.
     */
    private ReportParams makeReportBundle(String name, Map<String, String> reportData) {
        LLog.d(TAG, "makeReportBundle: name = " + name);
        Bundle params = new Bundle();
        if(mEventConfig != null && mEventConfig.has(name)) {
            JSONObject eventConfig = mEventConfig.optJSONObject(name);
            if(eventConfig != null) {
                name = eventConfig.optString("alias", name);
            }
            // If the entry for name is not a JSON object, eventParams is null and the data is
            // copied unchanged below.
            JSONArray eventParams = eventConfig != null ? eventConfig.optJSONArray("params") : null;
            if(reportData != null && !reportData.isEmpty()) {
                if(eventParams != null && eventParams.length() > 0) {
                    int index = 0;
                    // Keys pair with params by the map's iteration order, so the map type decides
                    // which value gets which name. An empty key or value still uses up its
                    // position.
                    for (String key : reportData.keySet()) {
                        if (!TextUtils.isEmpty(key)) {
                            String value = reportData.get(key);
                            // Values beyond the number of configured params are dropped.
                            if (index >= eventParams.length()) {
                                break;
                            }
                            if (!TextUtils.isEmpty(value)) {
                                // Falls back to the original key when the params entry at this
                                // index is JSON null.
                                String paramName = eventParams.optString(index, key);
                                params.putString(paramName, value);
                            }
                        }
                        index++;
                    }
                } else {
                    Iterator<String> iterator = reportData.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = reportData.get(key);
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            params.putString(key, reportData.get(key));
                        }
                    }
                }
            }
            // Defaults are written after the data, so a default overwrites a data value with the
            // same name.
            JSONObject eventDefaultParams = eventConfig != null ? eventConfig.optJSONObject("default") : null;
            if(eventDefaultParams != null && eventDefaultParams.length() > 0) {
                Iterator<String> iterator = eventDefaultParams.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = eventDefaultParams.opt(key);

                    // Each default keeps its JSON type in the Bundle; values of other types, such
                    // as nested objects or arrays, are skipped.
                    if(value instanceof Boolean) {
                        params.putBoolean(key, (Boolean)value);
                    } else if (value instanceof Integer) {
                        params.putInt(key, (Integer)value);
                    } else if (value instanceof Long) {
                        params.putLong(key, (Long)value);
                    } else if (value instanceof Float) {
                        params.putFloat(key, (Float)value);
                    } else if (value instanceof Double) {
                        params.putDouble(key, (Double)value);
                    } else if (value instanceof String) {
                        params.putString(key, (String)value);
                    }
                }
            }
        } else if(reportData != null && !reportData.isEmpty()) {
            // With no config entry for this name, the name stays as given and non-empty pairs keep
            // their keys.
            Iterator<String> iterator = reportData.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(reportData.get(key))) {
                    params.putString(key, reportData.get(key));
                }
            }
        }
        ReportParams reportParams = new ReportParams();
        reportParams.name = name;
        reportParams.bundle = params;
        return reportParams;
    }

    @Override
    public void report(String name, String type, Map<String, String> reportData) {

        LLog.d(TAG, "report name = " + name);
        if (TextUtils.isEmpty(name)) {
            LLog.d(TAG, "report name is null");
            return;
        }
        // Events sent before start, or while the reporter is closed, are dropped here.
        if (null != appEventsLogger) {
            ReportParams params = makeReportBundle(name, reportData);
            appEventsLogger.logEvent(params.name, params.bundle);
        }
    }

    @Override
    public void reportWithRevenue(String name, String type, String cc, double revenue, Map<String, String> reportData) {
        LLog.d(TAG, "reportWithRevenue: name = " + name + ", currency = " + cc + ", revenue = " +revenue);
        if (TextUtils.isEmpty(name)) {
            LLog.d(TAG, "reportWithRevenue name is null");
            return;
        }
        if (null != appEventsLogger) {
            ReportParams params = makeReportBundle(name, reportData);
            // The order id goes under "event_id". Removing "order_id" only has an effect when it
            // survived mapping under its own key; a renamed copy stays in the bundle.
            if(reportData != null && reportData.containsKey("order_id")) {
                String orderId = reportData.get("order_id");
                if(!TextUtils.isEmpty(orderId)) {
                    params.bundle.putString("event_id", orderId);
                    params.bundle.remove("order_id");
                }
            }

            // The name is matched ignoring case. cc must be a valid ISO 4217 code, since
            // Currency.getInstance throws for an unknown or null code.
            if ("Purchase".equalsIgnoreCase(name)) {
                appEventsLogger.logPurchase(BigDecimal.valueOf(revenue), Currency.getInstance(cc), params.bundle);
            } else {
                // Other events carry the revenue as the event's value and the currency as a
                // parameter. params.name is logged, so an alias applies here, while the Purchase
                // check above uses the original name.
                params.bundle.putString("fb_currency", cc);
                appEventsLogger.logEvent(params.name, revenue, params.bundle);
            }
        }
    }

    /**
     * Carries the possibly aliased name together with its bundle out of makeReportBundle.
     */
    private static class ReportParams {
        private String name;
        private Bundle bundle;
    }

}
