package com.galnotra.sdk.base.report.firebase;

import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.CommonResultCallback;
import com.galnotra.sdk.base.report.FirebaseService;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ReportUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The Firebase id (Analytics app instance id): the stored one, else asked from Firebase and
 * stored. The callback gets "" when Firebase cannot give one. Registered by name by the abroad
 * module loader.
 */
public class FirebaseServiceImpl implements FirebaseService {

    private static final String TAG = "FirebaseServiceImpl";

    @Override
    public void initFirebaseId(final Context context, final CommonResultCallback<String> callback) {
        String stored = ReportUtil.INSTANCE.getFirebaseIdFromSp(context);
        if (!TextUtils.isEmpty(stored) || context == null) {
            callback.onCallback(stored);
            return;
        }
        try {
            FirebaseAnalytics.getInstance(context).getAppInstanceId().addOnCompleteListener(task -> {
                String id = task.isSuccessful() && task.getResult() != null ? task.getResult() : "";
                if (!TextUtils.isEmpty(id)) {
                    ReportUtil.INSTANCE.putFirebaseId(context, id);
                }
                callback.onCallback(id);
            });
        } catch (Exception e) {
            LLog.w(TAG, "initFirebaseId fail", e);
            callback.onCallback("");
        }
    }
}
