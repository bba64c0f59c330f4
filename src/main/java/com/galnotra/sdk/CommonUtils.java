package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.common.util.CommonWidgetUtils;

/**
 * 旧版界面的错误提示，转交 {@link CommonWidgetUtils}
 */
public class CommonUtils {

    private CommonUtils() {
    }

    public static void showError(Context context, int errCode) {
        CommonWidgetUtils.handleCommonError(context, errCode);
    }
}
