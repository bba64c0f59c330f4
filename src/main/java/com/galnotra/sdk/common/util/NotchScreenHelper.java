/*
 * Works out whether the screen has a notch or cutout and which safe insets content should keep
 * clear, then reports the result to a registered listener and to a StateFlow. initNotchScreenParam
 * picks the route. On API 28 and above it reads the platform DisplayCutout on decor layout changes
 * and on insets animations. Below that it classifies the ROM from system properties or build
 * fields and runs a matching vendor branch, mostly through reflection. Every route writes the
 * shared fields isNotchScreen, isSystemNotchAreaShowing and safeInset, and may switch the window
 * into a mode that draws over the cutout. Results reach callers through callbackListener, which
 * delivers only after a decor size with non-zero width has been recorded.
 */
package com.galnotra.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import org.json.JSONArray;
import sh.lilith.lilithpsp.utils.NotchUtils;
import org.json.JSONObject;

public class NotchScreenHelper {
    private static final String TAG               = "NotchScreenHelper";
    /**
     * Passed unchanged to addHwFlags in initScreenParam_HW. initScreenParam_MIUI declares its own
     * local of the same name, which shadows this one.
     */
    private static final int    FLAG_NOTCH_SUPPORT = 0x00010000;

    /**
     * These are the values getSystemType can return, and refreshScreenParams maps each one to a
     * branch number. SYS_ANDROID_P_OR_MORE is never returned by getSystemType.
     */
    public final static String SYS_EMUI    = "EMUI";
    public final static String SYS_MIUI    = "MIUI";
    public final static String SYS_FLYME   = "FLYME";
    public final static String SYS_OPPO    = "OPPO";
    public final static String SYS_SMARTISAN = "SMARTISAN";
    public final static String SYS_VIVO = "VIVO";
    public final static String SYS_ANDROID_P_OR_MORE = "SYS_ANDROID_P_OR_MORE";
    public final static String SYS_QIKU = "QIKU";

    /**
     * System property names read through getProperty; a non-empty value marks the matching ROM.
     */
    private static final String KEY_VERSION_MIUI = "ro.miui.ui.version.name";
    private static final String KEY_VERSION_EMUI = "ro.build.version.emui";
    private static final String KEY_VERSION_OPPO = "ro.build.version.opporom";
    private static final String KEY_VERSION_SMARTISAN = "ro.smartisan.version";
    private static final String KEY_VERSION_VIVO = "ro.vivo.os.version";

    /**
     * Every detection path overwrites this, so it reflects only the check that ran last.
     */
    public boolean isNotchScreen              = false;
    /**
     * Set true when a path opts the window into drawing over the cutout. Only initScreenParam_MIUI
     * and initScreenParam_HW set it back to false, and only when their reflective call throws.
     */
    public boolean isSystemNotchAreaShowing   = false;
    public boolean isNotchSettingsOn_HW       = true;   // Huawei notch settings, 是否允许显示notch

    /**
     * Holds the latest safe inset as left, top, right and bottom. It is always replaced by a new
     * Rect and never mutated, so a Rect already handed to the listener or the flow does not change
     * afterwards.
     */
    private Rect                safeInset = new Rect();
    /**
     * Backing state for safeAreaFlow, starting at an all-zero Rect. tryEmit on a MutableStateFlow
     * always succeeds, but collectors are not notified when the new Rect equals the current one,
     * since Rect.equals compares the four edges.
     */
    private MutableStateFlow<Rect> mSafeAreaFlow = StateFlowKt.MutableStateFlow(new Rect());
    /**
     * Read-only view of the same flow, for callers to collect.
     */
    public StateFlow<Rect> safeAreaFlow = mSafeAreaFlow;

    /**
     * Receiver of onNotchSize, set by initNotchScreenParam; callbackListener skips delivery while
     * it is null.
     */
    private INotchAreaListener sNotchAreaListener;
    /**
     * Copy of safeInset in the order left, top, right, bottom, refreshed only by the pre-P vendor
     * branches when they find a notch.
     */
    private int[]              notchSafeInset   = new int[]{0, 0, 0, 0};


    /**
     * Stores the listener before dispatching so that any callback fired during setup can reach it.
     * On API 28 and above it relies on the platform cutout through initScreenParam_P; below that
     * it falls back to vendor detection in initNotchScreenParamByDevice.
     */
    public void initNotchScreenParam(Context context, Window window, INotchAreaListener listener) {
        sNotchAreaListener = listener;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            initScreenParam_P(context, window);
        } else {
            initNotchScreenParamByDevice(context, window);
        }
    }

    /**
     * Last decor bounds seen by the P layout listener; only initScreenParam_P reads and writes
     * these four fields.
     */
    int layoutRight = 0;
    int layoutTop = 0;
    int layoutLeft = 0;
    int layoutBottom = 0;
    /**
     * Acts as a gate in callbackListener: while its width is 0, no result is delivered. Both
     * layout listeners and the P insets callback update it.
     */
    Size layoutSize = new Size(0, 0);
    /**
     * 系统不适配状态栏部分机型，用这个方式获取
     * @param context
     * @param window
     */
    public void initNotchScreenParamByDevice(Context context, Window window) {
        // findActivity returns null when no Activity wraps the context, and the next line calls
        // into its result, so the context must lead to an Activity.
        Activity tempActivity = findActivity(context);
        // Re-runs vendor detection only when the decor's width or height changes, for example on
        // rotation from 1080x2340 to 2340x1080. A move that keeps the same size is ignored.
        tempActivity.getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {


                Size newSize = new Size(v.getWidth(), v.getHeight());
                if (!newSize.equals(layoutSize)) {
                    // Stored before refreshScreenParams runs so that callbackListener, called
                    // inside the vendor branch, sees a non-zero width and delivers.
                    layoutSize = newSize;
                    refreshScreenParams(tempActivity, window);
                }
            }
        });
        // This is the immediate first pass. On a fresh instance layoutSize is still 0x0, so the
        // listener is not told yet; the pass triggered after the first layout delivers the result.
        refreshScreenParams(tempActivity, window);
    }

    /**
     * Maps the ROM string to a branch number, then runs that vendor's detection. Any exception
     * from a branch is caught and logged, so the layout callback does not throw from here.
     */
    private void refreshScreenParams(Activity context, Window window){

        try {
            String sysType = getSystemType();
            LLog.d("sysType:" + sysType);
            // Stays -1 for an empty or unmatched ROM string, and -1 selects no branch.
            int sysType2 = -1;
            switch (sysType) {
                case SYS_MIUI:
                    sysType2 = 0;
                    break;
                case SYS_EMUI:
                    sysType2 = 1;
                    break;
                case SYS_FLYME:
                    sysType2 = 2;
                    break;
                case SYS_OPPO:
                    sysType2 = 3;
                    break;
                case SYS_SMARTISAN:
                    sysType2 = 4;
                    break;
                case SYS_VIVO:
                    sysType2 = 5;
                    break;
                case SYS_QIKU:
                    sysType2 = 6;
                    break;
            }

            switch (sysType2) {
                case 0:
                    initScreenParam_MIUI(context, window);
                    break;
                case 1:
                    initScreenParam_HW(context, window);
                    break;
                // Branch 2 does nothing, and 6 and -1 have no case at all. In these three cases
                // the fields keep their values and the listener is not called.
                case 2:
                    break;
                case 3:
                    initScreenParam_OPPO(context, window);
                    break;
                case 4:
                    initScreenParam_SmartisanOS(context, window);
                    break;
                case 5:
                    initScreenParam_VIVO(context, window);
                    break;
            }
        }catch (Exception e){
            LLog.w(TAG, "refreshScreenParams error!", e);
        }
    }


    /**
     * Runs the tests in a fixed order and returns the first match, so a device that exposes
     * several markers is classified by the earliest test. Returns an empty string when none match.
     * Each property test starts a getprop process, so one call can start up to five processes.
     */
    public static String getSystemType() {
        if (isMIUI()) {
            return SYS_MIUI;
        } else if (isEMUI()) {
            return SYS_EMUI;
        } else if (isFLYME()) {
            return SYS_FLYME;
        } else if (isOPPO()) {
            return SYS_OPPO;
        } else if (isSMARTISAN()) {
            return SYS_SMARTISAN;
        } else if (isVIVO()) {
            return SYS_VIVO;
        } else if (isQIKU()) {
            return SYS_QIKU;
        }  else {
            return "";
        }
    }

    /**
     * 判断是否miui系统
     *
     * @return true:是miui系统, false:不是miui系统
     */
    private static boolean isMIUI() {
        // TextUtils.isEmpty treats both a null result from a failed read and an empty line as
        // absent.
        return !TextUtils.isEmpty(getProperty(KEY_VERSION_MIUI));
    }

    /**
     * 判断是否emui系统
     *
     * @return true:是emui系统, false:不是emui系统
     */
    private static boolean isEMUI() {
        return !TextUtils.isEmpty(getProperty(KEY_VERSION_EMUI));
    }

    /**
     * 判断是否魅族系统
     *
     * @return true:是魅族系统, false:不是魅族系统
     */
    private static boolean isFLYME() {
        // Matches case-insensitively anywhere in the build display string, so any string
        // containing "flyme" in any letter case qualifies.
        String build = Build.DISPLAY;
        Log.d(TAG, "Build.DISPLAY:" + build);
        if (build.toUpperCase().contains("FLYME")) {
            return true;
        }
        return false;
    }


    /**
     * 判断是否OPPO系统
     *
     * @return true:是OPPO系统, false: 不是OPPO系统
     */
    private static boolean isOPPO() {
        return !TextUtils.isEmpty(getProperty(KEY_VERSION_OPPO));
    }


    /**
     * 判断是否SMARTISAN系统
     *
     * @return true:是SMARTISAN系统, false: 不是SMARTISAN系统
     */
    private static boolean isSMARTISAN() {
        return !TextUtils.isEmpty(getProperty(KEY_VERSION_SMARTISAN));
    }

    /**
     * 判断是否VIVO系统
     *
     * @return true:是VIVO系统, false: 不是VIVO系统
     */
    private static boolean isVIVO() {
        return !TextUtils.isEmpty(getProperty(KEY_VERSION_VIVO));
    }


    private static boolean isQIKU(){
        // Compares the upper-cased manufacturer for exact equality, so a manufacturer string with
        // extra text around QIKU does not match.
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.toUpperCase().equals("QIKU") || manufacturer.toUpperCase().equals("360"))
            return true;
        else
            return false;
    }

    /**
     * Runs the getprop shell command and returns only the first line of its output. Returns null
     * when starting or reading the process throws IOException.
     */
    public static String getProperty(String propName) {
        String line = null;
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            Log.d(TAG, "read prop:" + line);
            // The reader is closed here and again in finally; a second close on a BufferedReader
            // has no further effect.
            input.close();
            p.destroy();
        } catch (IOException ex) {
            Log.e(TAG, "Unable to read prop " + propName, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    /**
     * 找到上下文中存在的Activity 如果当前是Activity，则返回。如果当前是ContextWrapper ，则找里面的Activity
     *
     * @param context
     * @return Activity or null if not found
     */
    public static Activity findActivity(Context context) {
        // Unwraps nested ContextWrappers through getBaseContext until an Activity turns up. A
        // chain that ends in any other Context yields null.
        if (context instanceof Activity)
            return (Activity) context;
        if (context instanceof ContextWrapper)
            return findActivity(((ContextWrapper) context).getBaseContext());
        return null;
    }


    private void useNotch_P(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        // layoutInDisplayCutoutMode exists only from API 28, and SHORT_EDGES lets the window lay
        // out into cutouts on the short screen edges.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
    }

    /**
     * 得到cutout的bounds数组，sdk28以上才有
     *
     * @param context
     * @return 不是刘海屏返回""，否则返回String类型的List<Bounding>
     */
    private String getNotchPos_P(Context context) {
        // Returns an empty string for each missing piece: no decor view, API below 28, insets not
        // yet attached, no cutout, or no bounding rects.
        View decorView = findActivity(context).getWindow().getDecorView();
        if (decorView == null) {
            return "";
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return "";
        }

        // getRootWindowInsets is null until the view is attached, so calling this before the
        // window is shown yields an empty string.
        WindowInsets windowInsets = decorView.getRootWindowInsets();
        if (windowInsets == null) {
            return "";
        }

        DisplayCutout cutout = windowInsets.getDisplayCutout();
        if (cutout == null) {
            return "";
        }

        List<Rect> rects = cutout.getBoundingRects();
        if (rects == null || rects.size() == 0)
        {
            LLog.d("rects==null || rects.size()==0, is not notch screen");
            return "";
        }
        LLog.d("rect size:" + rects.size());
        // Each rect becomes an object with left, top, right and bottom, for example
        // [{"left":480,"top":0,"right":600,"bottom":80}]. A rect whose put throws is skipped.
        JSONArray bounds = new JSONArray();
        for (Rect rect : rects) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("left", rect.left);
                obj.put("top", rect.top);
                obj.put("right", rect.right);
                obj.put("bottom", rect.bottom);
                bounds.put(obj);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return bounds.toString();
    }

    /**
     * 得到cutout的区域，sdk28以上才有
     *
     * @param context
     * @return 不是刘海屏返回对象中的值为0，否则返回对应的值
     */
    private Rect getNotchSize_P(Context context) {
        // Starts as all zeros and is returned unchanged on every early exit.
        Rect result = new Rect();

        View decorView = findActivity(context).getWindow().getDecorView();
        if (decorView == null) {
            return result;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return result;
        }

        WindowInsets windowInsets = decorView.getRootWindowInsets();
        if (windowInsets == null) {
            return result;
        }

        DisplayCutout cutout = windowInsets.getDisplayCutout();
        if (cutout == null) {
            return result;
        }

        List<Rect> rects = cutout.getBoundingRects();
        if (rects.size() == 0)
        {
            LLog.d("rects==null || rects.size()==0, is not notch screen");
            return result;
        }

        LLog.d("rect size:" + rects.size());
        for (Rect rect : rects) {
            LLog.d("cutout.getSafeInsetTop():" + cutout.getSafeInsetTop()
                    + ", cutout.getSafeInsetBottom():" + cutout.getSafeInsetBottom()
                    + ", cutout.getSafeInsetLeft():" + cutout.getSafeInsetLeft()
                    + ", cutout.getSafeInsetRight():" + cutout.getSafeInsetRight()
                    + ", cutout.rects:" + rect);
        }

        // The bounding rects above are only logged; the result carries the four safe insets of the
        // cutout instead.
        result.left = cutout.getSafeInsetLeft();
        result.top = cutout.getSafeInsetTop();
        result.right = cutout.getSafeInsetRight();
        result.bottom = cutout.getSafeInsetBottom();
        return result;
    }


    public void initScreenParam_P(Context context, Window window) {
        // Without a window nothing happens at all, and no listeners are registered.
        if (window == null) {
            return;
        }
        // Requested once up front; onProgress requests it again whenever it sees a cutout.
        useNotch_P(window);
        View decorView = findActivity(context).getWindow().getDecorView();
        // Fires on every layout pass but acts only when the decor's edges differ from the stored
        // ones, so a relayout with the same bounds does not call back.
        decorView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (left != layoutLeft || top != layoutTop || right != layoutRight || bottom != layoutBottom) {
                    LLog.d("onLayoutChange: " + v.getWidth() + " " + v.getHeight());

                    layoutLeft = left;
                    layoutTop = top;
                    layoutRight = right;
                    layoutBottom = bottom;
                    WindowInsets mInsets = v.getRootWindowInsets();
                    DisplayCutout displayCutout = mInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        // A cutout with no bounding rects counts as no notch. The safe inset is
                        // still recorded, but the return skips both layoutSize and
                        // callbackListener.
                        if (displayCutout.getBoundingRects().size() == 0) {
                            isNotchScreen = false;
                            safeInset = new Rect(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetTop(),
                                    displayCutout.getSafeInsetRight(), displayCutout.getSafeInsetBottom());
                            LLog.d("Android P rects size empty! safeInset=" + safeInset);
                            return;
                        }

                        // A non-empty bounding list means a cutout is present.
                        isNotchScreen = true;
                        safeInset = new Rect(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetTop(),
                                displayCutout.getSafeInsetRight(), displayCutout.getSafeInsetBottom());
                        LLog.d("onLayoutChange Android P notch screen! safeInset=" + safeInset);
                        // Set before callbackListener so that the width gate passes once the decor
                        // has been laid out.
                        layoutSize = new Size(v.getWidth(), v.getHeight());
                        callbackListener();
                    } else {
                        isNotchScreen = false;
                        LLog.d("onLayoutChange，Android P but not notch screen!");
                        safeInset = new Rect(0, 0, 0, 0);
                        layoutSize = new Size(v.getWidth(), v.getHeight());
                        callbackListener();
                    }
                }
            }
        });

        // Insets animations, such as system bars sliding in or out, report their progress here.
        // CONTINUE_ON_SUBTREE keeps dispatching the same animation to child views.
        ViewCompat.setWindowInsetsAnimationCallback(decorView, new WindowInsetsAnimationCompat.Callback(WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE) {

            @NonNull
            @Override
            public WindowInsetsCompat onProgress(@NonNull WindowInsetsCompat insets, @NonNull List<WindowInsetsAnimationCompat> runningAnimations) {
                LLog.d("WindowInsetsCompat.onProgress: decorView " + decorView.getWidth() + " " + decorView.getHeight());
                final DisplayCutoutCompat displayCutoutCompat = insets.getDisplayCutout();
                if (displayCutoutCompat != null) {
                    if (displayCutoutCompat.getBoundingRects().size() == 0) {
                        isNotchScreen = false;
                        safeInset = new Rect(displayCutoutCompat.getSafeInsetLeft(), displayCutoutCompat.getSafeInsetTop(),
                                displayCutoutCompat.getSafeInsetRight(), displayCutoutCompat.getSafeInsetBottom());
                        LLog.d("Android P rects size empty! safeInset=" + safeInset);
                        return insets;
                    }

                    safeInset = new Rect(displayCutoutCompat.getSafeInsetLeft(), displayCutoutCompat.getSafeInsetTop(),
                            displayCutoutCompat.getSafeInsetRight(), displayCutoutCompat.getSafeInsetBottom());
                    // Unlike the layout path, this path also marks the notch area as showing,
                    // re-applies the cutout mode and refreshes isNotchSettingsOn_HW through
                    // checkNotchAreaShowing_P.
                    isNotchScreen = true;
                    isSystemNotchAreaShowing = true;
                    LLog.d("Android P notch screen! safeInset=" + safeInset);
                    useNotch_P(window);
                    checkNotchAreaShowing_P(context);
                    layoutSize = new Size(decorView.getWidth(), decorView.getHeight());
                    callbackListener();
                } else {
                    isNotchScreen = false;
                    LLog.d("Android P but not notch screen!");
                    safeInset = new Rect(0, 0, 0, 0);
                    layoutSize = new Size(decorView.getWidth(), decorView.getHeight());
                    callbackListener();
                }

                // Insets are returned unchanged; the callback only observes them.
                return insets;
            }
        });
    }

    public void checkNotchAreaShowing_P(Context context) {
        // The secure setting is read only when isEMUI finds its property; otherwise
        // isNotchSettingsOn_HW keeps its value.
        if (isEMUI()) {
            checkNotchAreaShowing_HW_P(context);
        }
    }

    public void checkNotchAreaShowing_HW_P(Context context) {
        // A value of 0, which an absent setting also gives through the default, means on; any
        // other value means off.
        int result = Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0);
        LLog.d("display_notch_status:" + result);
        if (result == 0) {
            isNotchSettingsOn_HW = true;
        } else {
            isNotchSettingsOn_HW = false;
        }
    }

    // ------------------------------- MIUI ---------------------------------------

    private static boolean hasNotchScreen_MIUI(Context context) {
        // Reads ro.miui.notch through the hidden SystemProperties.getInt by reflection, with 0 as
        // the default. Any non-zero value means a notch, and any reflection failure leaves result
        // at 0, so the answer is false.
        boolean ret = false;
        int result = 0;
        try {
            ClassLoader classLoader = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
            //参数类型
            @SuppressWarnings("unchecked")
            Class[] paramTypes = new Class[2];
            paramTypes[0] = String.class;
            paramTypes[1] = int.class;
            @SuppressWarnings("unchecked")
            Method getInt = SystemProperties.getMethod("getInt", paramTypes);
            //参数
            Object[] params = new Object[2];
            params[0] = new String("ro.miui.notch");
            params[1] = new Integer(0);
            // getInt is static, so invoke ignores the class object passed as its receiver.
            result = (Integer) getInt.invoke(SystemProperties, params);
            Log.d(TAG, "ro.miui.notch:" + result);
        } catch (Exception e) {
            Log.e(TAG, "systemProperties:" + e.getMessage());
        }
        if (result != 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * 获取刘海尺寸：width、height
     *
     * @return int[0]值为刘海宽度 int[1]值为刘海高度
     */
    private static int[] getNotchSize_MIUI(Context context) {
        // getIdentifier returns 0 when the system has no such dimen, and the checks below treat 0
        // as missing.
        int resourceId = context.getResources().getIdentifier("notch_width", "dimen",
                "android");
        int resourceId1 = context.getResources().getIdentifier("notch_height", "dimen",
                "android");

        int[] result = new int[]{0, 0};

        if (resourceId > 0) {
            result[0] = context.getResources().getDimensionPixelSize(resourceId);
        }

        // A missing height falls back to the status bar height, while a missing width just stays
        // 0.
        if (resourceId1 > 0) {
            result[1] = context.getResources().getDimensionPixelSize(resourceId1);
        } else {
            resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result[1] = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    private static Rect getSafeInset_MIUI(Activity activity) {
        // Only portrait yields a top inset equal to the notch height; for example a height of 89
        // px gives Rect(0, 89, 0, 0). Landscape and undefined orientation give all zeros.
        int[] ret = getNotchSize_MIUI(activity);
        Configuration mConfiguration = activity.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return new Rect(0, 0, 0, 0);
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return new Rect(0, ret[1], 0, 0);
        } else
            return new Rect(0, 0, 0, 0);
    }


    /**
     * 根据系统设置force_black判断是否使用刘海区域（isSystemNotchAreaShowing）
     *
     * @param activity of game
     */
    public void initScreenParam_MIUI(Activity activity, Window window) {
        // With a null window nothing happens, not even a callback.
        if (window != null) {
            if (!hasNotchScreen_MIUI(activity)) {
                LLog.d("not MIUI notch screen!");
                isNotchScreen = false;
                safeInset = new Rect(0, 0, 0, 0);
                callbackListener();
                return;
            }
            LLog.d("MIUI notch screen!");
            isNotchScreen = true;
            safeInset = getSafeInset_MIUI(activity);
            notchSafeInset[0] = safeInset.left;
            notchSafeInset[1] = safeInset.top;
            notchSafeInset[2] = safeInset.right;
            notchSafeInset[3] = safeInset.bottom;
            // A force_black value of 0, or an unset one, leads to opting into the cutout area; any
            // other value only logs.
            int result = Settings.Global.getInt(activity.getContentResolver(), "force_black", 0);
            LLog.d("forceBlack:" + result);
            if (result == 0) {
                //强制全面屏幕的黑色，为0则说明不是黑色，所以使用默认通知栏
                LLog.d("MIUI notch area default");

                //开启刘海屏模式
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    useNotch_P(window);
                    isSystemNotchAreaShowing = true;
                    LLog.d("MIUI use notch screen in Android P");
                } else {
                    try {
                        // Below P the window's addExtraFlags method is looked up by reflection;
                        // when it is missing, the showing flag is set to false.
                        Method addExtraFlags = Window.class.getMethod("addExtraFlags", int.class);
                        // This local shadows the class constant of the same name, so the class
                        // value is not used here.
                        int FLAG_NOTCH_SUPPORT = 0x00000100 | 0x00000200;
                        addExtraFlags.invoke(window, FLAG_NOTCH_SUPPORT);
                        LLog.d("MIUI use notch screen");
                        isSystemNotchAreaShowing = true;
                    } catch (Exception e) {
                        isSystemNotchAreaShowing = false;
                        Log.e(TAG, "MIUI addExtraFlags not found.");
                    }
                }
            } else {
                LLog.d("MIUI notch area hide");
            }
            // The hide branch does not clear isSystemNotchAreaShowing, so a true value left by an
            // earlier call still triggers the callback there.
            if (isSystemNotchAreaShowing && sNotchAreaListener != null) {
                callbackListener();
            }
        }
    }

    // ----------------------- Huawei ---------------------------------------------

    private static boolean hasNotchScreen_HW(Context context) {
        // The return inside finally makes the method return ret in every case and discards any
        // throwable. Every failure therefore reads as no notch.
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }

    /**
     * 获取刘海尺寸：width、height
     * int[0]值为刘海宽度 int[1]值为刘海高度
     */
    public static int[] getNotchSize_HW(Context context) {
        // Starts at {0, 0} and is returned as is when the class or method is absent or the call
        // fails. Otherwise the array from the reflected getNotchSize replaces it.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "getNotchSize Exception");
        } finally {
            return ret;
        }
    }

    private static Rect getSafeInset_HW(Activity activity) {
        // Follows the same orientation rule as getSafeInset_MIUI, using the height from
        // getNotchSize_HW.
        int[] ret = getNotchSize_HW(activity);
        Configuration mConfiguration = activity.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return new Rect(0, 0, 0, 0);
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return new Rect(0, ret[1], 0, 0);
        } else
            return new Rect(0, 0, 0, 0);
    }


    private void initScreenParam_HW(Activity activity, Window window) {

        if (window != null) {
            if (!hasNotchScreen_HW(activity)) {
                LLog.d("not huawei notch screen!");
                isNotchScreen = false;
                safeInset = new Rect(0, 0, 0, 0);
                callbackListener();
                return;
            }
            LLog.d("huawei notch screen!");
            isNotchScreen = true;
            safeInset = getSafeInset_HW(activity);
            notchSafeInset[0] = safeInset.left;
            notchSafeInset[1] = safeInset.top;
            notchSafeInset[2] = safeInset.right;
            notchSafeInset[3] = safeInset.bottom;

            // A display_notch_status of 0, or an unset one, leads to opting in; any other value
            // only logs.
            int result = Settings.Secure.getInt(activity.getContentResolver(), "display_notch_status", 0);
            LLog.d("display_notch_status:" + result);
            if (result == 0) {
                LLog.d("huawei notch area default");
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    useNotch_P(window);
                    isSystemNotchAreaShowing = true;
                    LLog.d("huawei use notch screen in Android P");
                } else {
                    try {
                        // Below P the window attributes are wrapped in LayoutParamsEx by
                        // reflection and addHwFlags is called with FLAG_NOTCH_SUPPORT. Any failure
                        // sets the showing flag to false.
                        Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
                        Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
                        Object layoutParamsExObj = con.newInstance(layoutParams);
                        Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
                        method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
                        LLog.d("huawei use notch screen");
                        isSystemNotchAreaShowing = true;
                    } catch (Exception e) {
                        isSystemNotchAreaShowing = false;
                        Log.e(TAG, "huawei add notch screen flag api error");
                    }
                }
            } else {
                LLog.d("huawei notch area hide");
            }
            if (isSystemNotchAreaShowing && sNotchAreaListener != null) {
                callbackListener();
            }
        }
    }

    //--------------------------- OPPO ------------------------------------------


    private static boolean hasNotchScreen_OPPO(Context context) {
        // Detection is a package manager system-feature check, so no reflection is needed.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }


    private Rect getDefaultSafeInset(Activity activity) {
        // Portrait uses the status bar height from NotchUtils as the top inset; other orientations
        // give zeros.
        int statusBarHeight = NotchUtils.getStatusBarHeight(activity);
        Configuration mConfiguration = activity.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return new Rect(0, 0, 0, 0);
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return new Rect(0, statusBarHeight, 0, 0);
        } else
            return new Rect(0, 0, 0, 0);
    }


    private void initScreenParam_OPPO(Activity activity, Window window) {
        if (window == null) {
            return;
        }

        // Unlike the MIUI and HW branches, no system setting is read here, so a detected notch
        // always ends with the showing flag set and a callback.
        if (!hasNotchScreen_OPPO(activity)) {
            LLog.d("not OPPO notch screen!");
            isNotchScreen = false;
            safeInset = new Rect(0, 0, 0, 0);
            callbackListener();
            return;
        }
        LLog.d("OPPO notch screen!");
        isNotchScreen = true;
        safeInset = getDefaultSafeInset(activity);
        notchSafeInset[0] = safeInset.left;
        notchSafeInset[1] = safeInset.top;
        notchSafeInset[2] = safeInset.right;
        notchSafeInset[3] = safeInset.bottom;
        LLog.d("OPPO BUILD.VERSION:" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            useNotch_P(window);
            LLog.d("OPPO use notch screen in Android P");
        } else {
            // Below P, the decor's system UI listener re-hides the bars each time visibility
            // returns to SYSTEM_UI_FLAG_VISIBLE (0), which keeps the window immersive. This setter
            // replaces any earlier listener on the decor.
            window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    LLog.d("OPPO onSystemUiVisibilityChange visibility: " + visibility);
                    if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                        setFullScreenWithSystemUi(window);
                    }
                }
            });
        }
        LLog.d("OPPO use notch screen");
        isSystemNotchAreaShowing = true;
        callbackListener();
    }


    public static void setFullScreenWithSystemUi(Window window) {
        // Builds one flag set that hides the status and navigation bars with sticky immersion and
        // lays content out behind them. The set replaces the decor's previous visibility flags.
        int systemUiVisibility = 0;
        systemUiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        systemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        //需要与NAVIGATION_BAR_HIDDEN搭配使用
        //还有两种模式  View.SYSTEM_UI_FLAG_IMMERSIVE和View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        window.getDecorView().setSystemUiVisibility(systemUiVisibility);
    }


    // ------------------ SmartisanOS -------------------------------------------------


    private boolean hasNotchScreen_SmartisanOS(Context context) {
        // Calls the static isFeatureSupport with argument 1 on the class loaded by Class.forName;
        // any failure gives false.
        boolean ret = false;
        try {
            Class DisplayUtils = Class.forName("smartisanos.api.DisplayUtilsSmt");
            Method get = DisplayUtils.getMethod("isFeatureSupport", int.class);
            ret = (Boolean) get.invoke(DisplayUtils, 1);
        } catch (Exception e) {
            LLog.d("Smartisanos" + e.getMessage());
        }
        return ret;
    }

    public int[] getNotchSize_SmartisanOS(Context context) {
        // Returns fixed values that depend neither on the context nor on screen density.
        return new int[]{100, 82};
    }

    private Rect getSafeInset_SmartisanOS(Context context) {
        // Returns a fixed top inset whatever the orientation, unlike the other vendor inset
        // helpers.
        return new Rect(0, 82, 0, 0);
    }


    private void initScreenParam_SmartisanOS(Context context, Window window) {
        if (window == null) {
            return;
        }
        if (!hasNotchScreen_SmartisanOS(context)) {
            LLog.d("not SmartisanOS notch screen!");
            isNotchScreen = false;
            safeInset = new Rect(0, 0, 0, 0);
            callbackListener();
            return;
        }

        LLog.d("SmartisanOS notch screen!");
        isNotchScreen = true;
        safeInset = getSafeInset_SmartisanOS(context);
        notchSafeInset[0] = safeInset.left;
        notchSafeInset[1] = safeInset.top;
        notchSafeInset[2] = safeInset.right;
        notchSafeInset[3] = safeInset.bottom;
        LLog.d("SmartisanOS use notch screen");
        isSystemNotchAreaShowing = true;
        callbackListener();
    }

    // ------------------ vivo -------------------------------------------------

    private static boolean hasNotchScreen_VIVO(Context context) {
        boolean ret = false;
        ClassLoader cl = context.getClassLoader();
        // Failures are swallowed silently, so a missing class or method reads as no notch.
        try {
            Class ftFeatureUtil = cl.loadClass("android.util.FtFeature");
            Method get = ftFeatureUtil.getMethod("isFeatureSupport", int.class);
            ret = (Boolean) get.invoke(ftFeatureUtil, 0x00000020);
        } catch (Exception e) {
        }
        return ret;
    }

    public static int[] getNotchSize_VIVO(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            // Converts fixed dp sizes to pixels with the display density. At density 3.0, the
            // height of 27 dp becomes 81 px and the width of 100 dp becomes 300 px; the int cast
            // drops any fraction.
            ret[0] = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                    context.getResources().getDisplayMetrics());
            ret[1] = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27,
                    context.getResources().getDisplayMetrics());
        } catch (Exception e) {
            Log.e(TAG, "Can not get Vivo notch size");
        }
        return ret;
    }

    private static Rect getSafeInset_VIVO(Activity activity) {
        // Follows the same orientation rule as getSafeInset_MIUI, using the height from
        // getNotchSize_VIVO.
        int[] ret = getNotchSize_VIVO(activity);
        Configuration mConfiguration = activity.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return new Rect(0, 0, 0, 0);
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return new Rect(0, ret[1], 0, 0);
        } else
            return new Rect(0, 0, 0, 0);
    }


    private void initScreenParam_VIVO(Activity activity, Window window) {
        if (window == null) {
            return;
        }

        if (!hasNotchScreen_VIVO(activity)) {
            LLog.d("not VIVO notch screen!");
            isNotchScreen = false;
            safeInset = new Rect(0, 0, 0, 0);
            callbackListener();
            return;
        }
        LLog.d("VIVO notch screen!");
        isNotchScreen = true;
        safeInset = getSafeInset_VIVO(activity);
        notchSafeInset[0] = safeInset.left;
        notchSafeInset[1] = safeInset.top;
        notchSafeInset[2] = safeInset.right;
        notchSafeInset[3] = safeInset.bottom;
        isSystemNotchAreaShowing = true;
        // Here the callback runs before the window is switched into the cutout mode, whereas the
        // OPPO branch switches first and calls back afterwards.
        callbackListener();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            useNotch_P(window);
            LLog.d("VIVO use notch screen in Android P");
            return;
        }
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                LLog.d("VIVO onSystemUiVisibilityChange visibility: " + visibility);
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                    setFullScreenWithSystemUi(window);
                }
            }
        });
    }


    // ---------------------------------------------------

    private void callbackListener() {
        LLog.d("callbackListener: " + layoutSize.getWidth() + " " + layoutSize.getHeight() + "， safeInset:" + safeInset);
        // Delivers only when a listener is set and the decor has been measured with a non-zero
        // width. When both hold, the flow is updated first and then the listener is called.
        if (sNotchAreaListener != null && layoutSize.getWidth() != 0) {
            mSafeAreaFlow.tryEmit(safeInset);
            sNotchAreaListener.onNotchSize(safeInset);
        }
    }

    /**
     * onNotchSize receives the same Rect instance that was just emitted to safeAreaFlow.
     */
    public interface INotchAreaListener {
        void onNotchSize(Rect area);
    }
}
