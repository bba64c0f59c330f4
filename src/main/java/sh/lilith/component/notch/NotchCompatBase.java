package sh.lilith.component.notch;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.Collections;
import java.util.List;

/**
 * What the vendor helpers share: a vendor reports only the notch size, with the device upright,
 * through its own API; the safe insets and the notch rectangle follow from the actual
 * orientation. A device without the vendor API has no notch.
 */
abstract class NotchCompatBase implements NotchComponent.INotchCompat {

    private NotchComponent notchComponent;

    /**
     * {width, height} in pixels with the device upright, or null when there is no notch.
     */
    abstract int[] getNotchSize(Activity activity);

    @Override
    public void init(Activity activity, NotchComponent notchComponent) {
        this.notchComponent = notchComponent;
    }

    @Override
    public void applyNotch(Activity activity) {

    }

    @Override
    public boolean shouldAbandonSystemApiAfterPie() {
        return false;
    }

    private int getActualOrientation() {
        return notchComponent != null ? notchComponent.getActualOrientation() : -1;
    }

    @Override
    public Rect getSafeAreaInsets(Activity activity) {
        int[] size = getNotchSize(activity);
        if (size == null) {
            return new Rect();
        }
        switch (getActualOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                return new Rect(size[1], 0, 0, 0);
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                return new Rect(0, 0, size[1], 0);
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                return new Rect(0, 0, 0, size[1]);
            default:
                return new Rect(0, size[1], 0, 0);
        }
    }

    @Override
    public List<Rect> getNotchAreas(Activity activity) {
        int[] size = getNotchSize(activity);
        if (size == null) {
            return null;
        }
        // The notch sits in the middle of the device's top edge.
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(screen);
        int w = size[0], h = size[1];
        int x = (screen.x - w) / 2, y = (screen.y - w) / 2;
        switch (getActualOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                return Collections.singletonList(new Rect(0, y, h, y + w));
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                return Collections.singletonList(new Rect(screen.x - h, y, screen.x, y + w));
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                return Collections.singletonList(new Rect(x, screen.y - h, x + w, screen.y));
            default:
                return Collections.singletonList(new Rect(x, 0, x + w, h));
        }
    }

    static String getSystemProperty(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            return (String) systemProperties.getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    static int getAndroidDimension(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
