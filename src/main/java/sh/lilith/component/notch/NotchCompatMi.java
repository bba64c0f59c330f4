package sh.lilith.component.notch;

import android.app.Activity;
import android.view.Window;

/**
 * MIUI: "ro.miui.notch" is 1 on notch devices; the size is in the system dimens notch_width and
 * notch_height, and Window.addExtraFlags lets the window draw into the notch.
 */
class NotchCompatMi extends NotchCompatBase {

    // Use the notch area, in portrait and in landscape.
    private static final int FLAG_NOTCH = 0x00000100 | 0x00000200 | 0x00000400;

    @Override
    public void applyNotch(Activity activity) {
        try {
            Window.class.getMethod("addExtraFlags", int.class).invoke(activity.getWindow(), FLAG_NOTCH);
        } catch (Exception e) {
            // Not MIUI.
        }
    }

    @Override
    int[] getNotchSize(Activity activity) {
        if (!"1".equals(getSystemProperty("ro.miui.notch"))) {
            return null;
        }
        int height = getAndroidDimension(activity, "notch_height");
        return new int[]{getAndroidDimension(activity, "notch_width"), height > 0 ? height : getAndroidDimension(activity, "status_bar_height")};
    }
}
