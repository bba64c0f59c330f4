/*
 * Vendor notch support, reached by reflection. getNotchSize asks the vendor utility whether the
 * screen has a notch and how big it is, and applyNotch sets the vendor's notch flag on the window.
 * On any other system the classes are missing, the exceptions are swallowed, and the device counts
 * as having no notch.
 */
package sh.lilith.component.notch;

import android.app.Activity;
import android.view.WindowManager;

/**
 * EMUI: com.huawei.android.util.HwNotchSizeUtil tells whether there is a notch and its size, and
 * LayoutParamsEx.addHwFlags(FLAG_NOTCH_SUPPORT) lets the window draw into it.
 */
class NotchCompatHuawei extends NotchCompatBase {

    /**
     * The vendor's window flag value, passed as it is to addHwFlags.
     */
    private static final int FLAG_NOTCH_SUPPORT = 0x00010000;

    @Override
    public void applyNotch(Activity activity) {
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            Class<?> layoutParamsEx = Class.forName("com.huawei.android.view.LayoutParamsEx");
            // The vendor's wrapper is built around the window's current attributes, so the flag is
            // added to that same lp.
            Object ex = layoutParamsEx.getConstructor(WindowManager.LayoutParams.class).newInstance(lp);
            layoutParamsEx.getMethod("addHwFlags", int.class).invoke(ex, FLAG_NOTCH_SUPPORT);
            // setAttributes reapplies lp after the vendor flag is added, so the window picks up
            // the change.
            activity.getWindow().setAttributes(lp);
        } catch (Exception e) {
            // Not EMUI.
        }
    }

    @Override
    int[] getNotchSize(Activity activity) {
        try {
            Class<?> util = Class.forName("com.huawei.android.util.HwNotchSizeUtil");
            // When this reports no notch, the method returns null, which the base class turns into
            // empty insets and no notch areas.
            if ((Boolean) util.getMethod("hasNotchInScreen").invoke(null)) {
                return (int[]) util.getMethod("getNotchSize").invoke(null);
            }
        } catch (Exception e) {
            // Not EMUI.
        }
        return null;
    }
}
