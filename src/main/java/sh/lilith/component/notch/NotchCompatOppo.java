package sh.lilith.component.notch;

import android.app.Activity;

/**
 * ColorOS: the feature "com.oppo.feature.screen.heteromorphism" marks a notch device, and
 * "ro.oppo.screen.heteromorphism" gives its corners as "left,top:right,bottom". There is no window
 * flag to set.
 */
class NotchCompatOppo extends NotchCompatBase {

    @Override
    int[] getNotchSize(Activity activity) {
        if (!activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
            return null;
        }
        try {
            String[] corners = getSystemProperty("ro.oppo.screen.heteromorphism").split("[,:]");
            return new int[]{Integer.parseInt(corners[2].trim()) - Integer.parseInt(corners[0].trim()),
                    Integer.parseInt(corners[3].trim()) - Integer.parseInt(corners[1].trim())};
        } catch (Exception e) {
            // The size ColorOS documents for its notch devices.
            return new int[]{324, 80};
        }
    }
}
