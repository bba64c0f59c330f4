/*
 * A ReportPlugin whose only action is uploading diagnose logs through AliLogerDiagnoseManager; its
 * onCreate and onDestroy hooks do nothing. Each upload first initialises the manager with a
 * callback that forwards to the caller's DiagnoseCallback, then asks it to upload.
 */
package com.galnotra.sdk.base.report.ali;

import android.content.Context;

import com.galnotra.sdk.DiagnoseManager;
import com.galnotra.sdk.ReportPlugin;
import com.galnotra.sdk.ServiceLocator;
import com.galnotra.sdk.logalihelper.AliLogerDiagnoseManager;
import com.galnotra.sdk.logalihelper.base.AliLogerInteriorCallBack;

public class AliReportDiagnoseManager extends ReportPlugin {
    public static final String TAG = "AliReportDiagnoseManager";


    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    private void uploadDiagnose(String appId, String userId, String token,
                                final DiagnoseManager.DiagnoseCallback diagnoseCallback) {
        Context context = ServiceLocator.getInstance().getContext();
        // The inner callback only relays success or failure, so diagnoseCallback must be non-null
        // when a result arrives.
        AliLogerDiagnoseManager.getInstance().AliLogerDiagnoseManagerInit(context,
                new AliLogerInteriorCallBack() {
                    @Override
                    public void onSuccess() {
                        diagnoseCallback.onSuccess();
                    }

                    @Override
                    public void onFailure() {
                        diagnoseCallback.onFailure();
                    }
                });
        AliLogerDiagnoseManager.getInstance().uploadInteriorLog(appId, userId, token);
    }

    @Override
    public Object invoke(String method, Object... args) {
        // Any other method name is ignored, and every call returns null. args must hold appId,
        // userId and token as Strings followed by the callback. Fewer arguments or other types
        // throw at the index or the cast.
        if ("reportDiagnose".equals(method)) {
            uploadDiagnose((String) args[0], (String) args[1], (String) args[2], (DiagnoseManager.DiagnoseCallback) args[3]);
        }

        return null;
    }
}
