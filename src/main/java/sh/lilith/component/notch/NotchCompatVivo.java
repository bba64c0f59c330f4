package sh.lilith.component.notch;

import android.app.Activity;

/**
 * Funtouch OS: android.util.FtFeature.isFeatureSupport(0x20) marks a notch device; the notch is
 * 100dp by 27dp. There is no window flag to set.
 */
class NotchCompatVivo extends NotchCompatBase {

    private static final int VIVO_NOTCH = 0x00000020;

    @Override
    int[] getNotchSize(Activity activity) {
        try {
            Class<?> ftFeature = Class.forName("android.util.FtFeature");
            if (!(Boolean) ftFeature.getMethod("isFeatureSupport", int.class).invoke(null, VIVO_NOTCH)) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        return new int[]{(int) (100 * density + 0.5f), (int) (27 * density + 0.5f)};
    }
}
