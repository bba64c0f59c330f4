/*
 * Detects a screen notch and reports a pixel height to a listener: the status bar height when a
 * notch is found, otherwise 0. On Android P and later it checks the display cutout in the window
 * insets delivered to the decor view, so the result arrives later, when insets are dispatched. On
 * older versions it runs a vendor-specific check chosen by the manufacturer string. Each vendor
 * check uses reflection or a system feature query and returns false if that throws. doHandleNotch
 * reports 0 when its own setup throws.
 */
package sh.lilith.lilithpsp.utils;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.Method;

public class NotchUtils {
    /**
     * Static, so it is shared across calls. It is set true when an insets listener is installed
     * and cleared on that listener's first callback, so the result is reported once per
     * doHandleNotch call even though insets can be dispatched many times.
     */
    private static boolean tag = true;


    /**
     * @param activity   需要适配的 Activity
     * @param listener  适配异形屏结果回调
     */
    public static void doHandleNotch(final Activity activity, OnNotchResultListener listener) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                tag = true;
                // The listener is invoked asynchronously, not before doHandleNotch returns.
                activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        if (tag == true) {
                            tag = false;
                            // The reported value is the status bar height, not the size of the
                            // cutout itself.
                            if (insets != null && insets.getDisplayCutout() != null) {
                                Log.e("lilith_notch","111111");
                                listener.setNotchResult(getStatusBarHeight(activity));
                            } else {
                                listener.setNotchResult(0);
                            }
                        }
                        // Hands the insets to the view's default handling so normal inset
                        // processing still takes place.
                        return v.onApplyWindowInsets(insets);
                    }
                });
            } else {
                String branch = Build.MANUFACTURER;
                if (TextUtils.isEmpty(branch)) {
                    listener.setNotchResult(0);
                    return;
                }
                // Lower-casing makes the substring tests case-insensitive, e.g. "HUAWEI" becomes
                // "huawei". The vendor checks run in order, and the first one that matches reports
                // the height and returns.
                branch = branch.toLowerCase();
                Log.d("lilith_notch", "branch is " + branch);
                if (branch.contains("huawei") && hasNotchAtHuawei(activity)) {
                    listener.setNotchResult(getStatusBarHeight(activity));
                    return;
                }
                if (branch.contains("xiaomi") && hasNotchXM(activity)) {
                    listener.setNotchResult(getStatusBarHeight(activity));
                    return;
                }
                if (branch.contains("oppo") && hasNotchOPPO(activity)) {
                    listener.setNotchResult(getStatusBarHeight(activity));
                    return;
                }
                if (branch.contains("vivo") && hasNotchAtVivo()) {
                    listener.setNotchResult(getStatusBarHeight(activity));
                    return;
                }
                //other
                Log.d("lilith_notch", "return height is 0");
                // Reached for any other manufacturer, or when the matching vendor check returns
                // false.
                listener.setNotchResult(0);
            }
        } catch (Exception e) {
            Log.e("lilith_notch", e.getMessage());
            e.printStackTrace();
            // Keeps the listener from waiting forever when setup fails, by still giving it a
            // result of 0.
            listener.setNotchResult(0);
        }
    }


    public interface OnNotchResultListener {
        void setNotchResult(int notchValue);
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Activity activity) {
        // Stays 0 when the lookup fails: getIdentifier returns 0 for an unknown name, and
        // exceptions are caught.
        int result = 0;
        try {
            // Looks up the framework dimension "status_bar_height" by name in the "android"
            // package, because the resource id is not exposed as a public constant.
            int resourceId = activity.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = activity.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("lilith_notch", "Get status bar height is " + result);
        return result;
    }

    /**
     * 华为是否有刘海
     */
    public static boolean hasNotchAtHuawei( Activity activity) {
        try {
            ClassLoader cl = activity.getClassLoader();
            // Loads the vendor class at runtime; on devices without it, loadClass throws and the
            // method returns false. The static method is called twice, once for the log line and
            // once for the result.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            Log.d("lilith_notch","hw notch "+(boolean)get.invoke(HwNotchSizeUtil));
            return (boolean)get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * vivo是否有刘海屏
     */
    public static boolean hasNotchAtVivo() {
        try {
            // FtFeature is looked up by name, so devices without it throw ClassNotFoundException
            // and the result is false. isFeatureSupport is called with a fixed flag, once for
            // logging and once for the result.
            Class clazz = Class.forName("android.util.FtFeature");
            Method get = clazz.getMethod("isFeatureSupport", int.class);
            Log.d("lilith_notch","vv notch "+(boolean)get.invoke(clazz,0x00000020));
            return (boolean)get.invoke(clazz,0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * OPPO 是否有刘海屏
     */
    private static boolean hasNotchOPPO(Activity c) {
        try {
            Log.d("lilith_notch","oppo notch "+c.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism"));
            // Checks for a feature string that the system declares through the package manager,
            // with no reflection needed.
            return c.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 小米是否有刘海屏
     */
    public static boolean hasNotchXM(Activity activity) {
        int value = 0;
        try {
            ClassLoader cl = activity.getClassLoader();
            // SystemProperties is a hidden framework class and is reached through reflection.
            // getInt(String, int) returns the given default 0 when the property is unset.
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            Class[] typeArgs = new Class[2];
            typeArgs[0] = String.class;
            typeArgs[1] = int.class;
            Method get = SystemProperties.getMethod("getInt", typeArgs);
            //参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = "ro.miui.notch";
            valueArgs[1] = 0;
            value = (int) get.invoke(SystemProperties, valueArgs);
            Log.d("lilith_notch","xm notch "+value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the exact value 1 counts as a notch, so an unset property or a failed reflective
        // call both give false.
        return value == 1;
    }

}
