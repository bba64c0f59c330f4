/*
 * Hides branding when the TYPE_INFO_SDK_HIDE_LOGO feature is enabled: it sets the logo image to
 * GONE and strips the brand name from a title text. Both views are found by resource-name lookup
 * through the given context, so a layout without either id is left as is. Each step has its own
 * try block, so a failure in the first does not stop the second.
 */
package com.galnotra.sdk.base.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.FeatureManager;
import com.galnotra.sdk.FeatureType;

public class VersionActivity extends NotchActivity {
    public static final String TAG = "VersionActivity";

    /**
     * 隐藏界面上的 logo，并去掉标题中的品牌名
     * @param context 用于查找资源 id
     */
    @Override
    public void hideBranding(Context context) {
        try {
            int logoId = context.getResources().getIdentifier("iv_lilith_logo",
                    "id", context.getPackageName());
            // getIdentifier returns 0 when the package has no such id, so layouts without a logo
            // are skipped.
            if (logoId > 0) {
                ImageView iv = (ImageView) findViewById(logoId);
                if (iv != null && FeatureManager.getInstance().isEnabled(FeatureType.TYPE_INFO_SDK_HIDE_LOGO)) {
                    iv.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            int titleId = context.getResources().getIdentifier("tv_domestic_bind_bindphone_title", "id", context.getPackageName());
            if (titleId > 0) {
                TextView tv = (TextView) findViewById(titleId);
                if (tv != null && FeatureManager.getInstance().isEnabled(FeatureType.TYPE_INFO_SDK_HIDE_LOGO)) {
                    String title = tv.getText().toString();
                    if (title.contains("示例公司")) {
                        title = title.replaceAll("示例公司", "");
                    } else if (title.toLowerCase().contains("examplecorp")) {
                        title = title.toLowerCase().replaceAll("examplecorp", "");
                    }
                    tv.setText(title);
                }
            }
        } catch (Exception e) {
            LLog.d(TAG, "hideLilith fail", e);
        }
    }

}
