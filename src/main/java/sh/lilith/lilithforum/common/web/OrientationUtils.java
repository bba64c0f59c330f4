/*
 * Maps the configured forum orientation mode to an ActivityInfo screen-orientation constant. Fixed
 * portrait or landscape modes map directly, and any mode not listed gives
 * SCREEN_ORIENTATION_UNSPECIFIED.
 */
package sh.lilith.lilithforum.common.web;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import sh.lilith.lilithforum.OrientationMode;
import sh.lilith.lilithforum.activities.LilithForumMainActivity;
import sh.lilith.lilithforum.common.LilithForumInternal;

public class OrientationUtils {
    public static int getOrientation(Activity activity) {
        // 获取Forum横竖屏配置
        OrientationMode orientationMode = LilithForumInternal.getInstance().getOrientationMode();
        switch (orientationMode) {
            case PORTRAIT:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case LANDSCAPE:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case ROTATABLE:
                int RECORD_ORIENTATION_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                int RECORD_ORIENTATION_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                // Forum横竖屏配置为rotatable时，以上次记录的方向为准，若无记录，按屏幕方向来
                SharedPreferences sp = activity.getSharedPreferences(LilithForumMainActivity.class.getName(), Context.MODE_PRIVATE);
                int lastOrientation = sp.getInt(CommonUtil.SP_PARAM_LAST_USER_ORIENTATION, -1);
                if (lastOrientation == RECORD_ORIENTATION_PORTRAIT) {
                    return RECORD_ORIENTATION_PORTRAIT;
                } else if (lastOrientation == RECORD_ORIENTATION_LANDSCAPE) {
                    return RECORD_ORIENTATION_LANDSCAPE;
                } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    return RECORD_ORIENTATION_LANDSCAPE;
                } else {
                    return RECORD_ORIENTATION_PORTRAIT;
                }
            default:
                break;
        }
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
}
