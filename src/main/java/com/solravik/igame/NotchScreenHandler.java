/*
 * Works out whether the screen has a display cutout, records its size and position in public
 * static fields, and lets the window draw into the cutout area. On API 28 and above it registers a
 * window-insets listener on the activity's decor view, so the fields are filled only when the
 * system dispatches insets, not during the init call itself. Below API 28 it classifies the system
 * by probing `getprop` keys or `Build` strings, then runs one vendor branch that uses reflection,
 * settings or fixed sizes. All branches write to the same static fields, and callers read those
 * fields afterwards.
 */
package com.solravik.igame;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotchScreenHandler {
    /**
     * Passed to `addHwFlags` only in the pre-P branch of `initScreenParam_HW`.
     */
    private static final int FLAG_NOTCH_SUPPORT = 0x00010000; //HUAWEI
    private static final String TAG = "[igame]";
    /**
     * Set true by whichever init path finds a cutout. The P listener also sets it back to false on
     * each dispatch that finds no cutout rects.
     */
    public static boolean isNotchScreen = false;
    /**
     * Holds {width, height} in pixels, starting at {0,0}. The P path always writes 0 as the width
     * and the safe top inset as the height; the vendor paths replace the array with their getter's
     * result.
     */
    public static int[] notchSize = new int[]{0,0};
    /**
     * Holds a JSON array of cutout rects and is written only by the P listener; every other path
     * leaves it as "".
     */
    public static String notchInfoStr = "";
    /**
     * Written only on API 29+ when gesture navigation is detected; otherwise it keeps its previous
     * value, which starts at 0.
     */
    public static int androidBottomGestureBounds = 0;

    // 系统判断类型
    private static final String KEY_VERSION_MIUI = "ro.miui.ui.version.name";
    /**
     * Each key is read through `getProperty`; a non-empty value marks the device as running that
     * system.
     */
    private static final String KEY_VERSION_EMUI = "ro.build.version.emui";
    private static final String KEY_VERSION_OPPO = "ro.build.version.opporom";
    private static final String KEY_VERSION_SMARTISAN = "ro.smartisan.version";
    private static final String KEY_VERSION_VIVO = "ro.vivo.os.version";


    /**
     * These tags are what `getSystemType` returns and what `initNotchScreenParamByDevice` switches
     * on.
     */
    public static final String SYS_ANDROID_P_OR_MORE = "SYS_ANDROID_P_OR_MORE";
    public static final String SYS_MIUI = "MIUI";
    public static final String SYS_EMUI = "EMUI";
    public static final String SYS_FLYME = "FLYME";
    public static final String SYS_OPPO = "OPPO";
    public static final String SYS_SMARTISAN = "SMARTISAN";
    public static final String SYS_VIVO = "VIVO";
    public static final String SYS_QIKU = "QIKU";
  
    //------------------
    public static boolean isSystemNotchAreaShowing = false;  // 系统默认隐藏黑边
    /**
     * Written by `checkNotchAreaShowing_HW_P`: the setting value 0 keeps it true, and any other
     * value makes it false.
     */
    public static boolean isNotchSettingsOn_HW = true;       // HUAWEI 开发者选项"隐藏刘海区域"


    /**
     * Android P 及以上使用系统接口, 否则按厂商系统分别处理
     */
    public static void initNotchScreenParam(Context context, Window window) {
        // On the P path the fields are still at their defaults when this returns; they change
        // later, inside the insets callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            initScreenParam_P(context,window);
        } else {
            initNotchScreenParamByDevice(context, window);
        }
    }

    public static void initNotchScreenParamByDevice(Context context, Window window) {
        // Is an empty string when no check matches, which lands in `default` and leaves every
        // field untouched.
        String sysType = getSystemType();
        Log.i(TAG, "sysType:" + sysType);
        // `SYS_FLYME` and `SYS_QIKU` are recognised, but their cases do nothing, so those devices
        // keep the default field values.
        switch (sysType) {
            case SYS_MIUI:
                initScreenParam_MIUI(context, window);
                break;
            case SYS_EMUI:
                initScreenParam_HW(context, window);
                break;
            case SYS_FLYME:
                break;
            case SYS_OPPO:
                initScreenParam_OPPO(context, window);
                break;
            case SYS_SMARTISAN:
                initScreenParam_SmartisanOS(context, window);
                break;
            case SYS_VIVO:
                initScreenParam_VIVO(context, window);
                break;
            case SYS_QIKU:
                break;
            default:
                break;
        }
    }


    public static String getSystemType() {
        String sysType = "";
        // The first check that matches wins, so a device exposing both the MIUI and EMUI keys is
        // reported as `SYS_MIUI`. If nothing matches, five `getprop` processes are spawned before
        // the empty string is returned.
        if (isMIUI()) {
            sysType = SYS_MIUI;
        } else if (isEMUI()) {
            sysType = SYS_EMUI;
        } else if (isFLYME()) {
            sysType = SYS_FLYME;
        } else if (isOPPO()) {
            sysType = SYS_OPPO;
        } else if (isSMARTISAN()) {
            sysType = SYS_SMARTISAN;
        } else if (isVIVO()) {
            sysType = SYS_VIVO;
        } else if (isQIKU()) {
            sysType = SYS_QIKU;
        }
        return sysType;
    }

    /**
     * 检测 小米系统
     */
    private static boolean isMIUI() {
        String version = getProperty(KEY_VERSION_MIUI);
        // `getProperty` returns null on a read failure and may return null or "" when the key is
        // unset; both count as absent here.
        return version != null && !TextUtils.isEmpty(version);
    }

    /**
     * 检测 华为系统
     */
    private static boolean isEMUI() {
        String version = getProperty(KEY_VERSION_EMUI);
        return version != null && !TextUtils.isEmpty(version);
    }

    /**
     * 检测 魅族系统
     */
    private static boolean isFLYME() {
        String display = Build.DISPLAY;
        Log.i(TAG, "Build.DISPLAY:" + display);
        // Only `Build.DISPLAY` is inspected, using a case-insensitive substring match.
        return display.toUpperCase().contains("FLYME");
    }

    /**
     * 检测 欧珀系统
     */
    private static boolean isOPPO() {
        String property = getProperty(KEY_VERSION_OPPO);
        return property != null && !TextUtils.isEmpty(property);
    }

    /**
     * 检测 锤子系统
     */
    private static boolean isSMARTISAN() {
        String property = getProperty(KEY_VERSION_SMARTISAN);
        return property != null && !TextUtils.isEmpty(property);
    }

    private static boolean isVIVO() {
        String property = getProperty(KEY_VERSION_VIVO);
        return property != null && !TextUtils.isEmpty(property);
    }

    private static boolean isQIKU() {
        String manufacturer = Build.MANUFACTURER;
        // Compares the whole manufacturer string, ignoring case, against either of two literal
        // values.
        return manufacturer.toUpperCase().equals("QIKU") || manufacturer.toUpperCase().equals("360");
    }

    /**
     * 通过 getprop 命令读取系统属性
     *
     * @param property
     * @return 属性值, 读取失败返回 null
     */
    public static String getProperty(String property) {
        BufferedReader reader = null;
        Process process = null;
        try {
            // `exec` splits the command on whitespace, so the property name must not contain
            // spaces. Only the first output line is used.
            process = Runtime.getRuntime().exec("getprop " + property);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            // `readLine` gives null when the process prints nothing, so callers must treat null
            // and "" the same way.
            String data = reader.readLine();
            Log.i(TAG, "read prop:" + data);
            reader.close();
            return data;
        } catch (IOException e) {
            Log.e(TAG, "Unable to read prop " + property, e);
            return null;
        } finally {
            // The `finally` block destroys the child process on both the success and the
            // `IOException` paths.
            if (process != null) {
                process.destroy();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unwraps `ContextWrapper` layers recursively through `getBaseContext` until an `Activity`
     * appears. It returns null for any context that is neither an `Activity` nor a
     * `ContextWrapper`.
     */
    public static Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            return findActivity(baseContext);
        }
        return null;
    }

    /**
     * Changes the cutout mode on the window's attributes object and hands it back with
     * `setAttributes` so the window applies the new params.
     */
    private static void useNotch_P(Window window) {
        final WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(attributes);
    }

    /**
     * 返回刘海屏位置信息
     *
     * @param context
     * @return
     */
    private static String getNotchPos_P(Context context) {
        // Reads the cutout from the decor view's root insets. Those are null until the view is
        // attached, in which case "" is returned.
        Activity activity = findActivity(context);
        View decorView = activity.getWindow().getDecorView();
        if (decorView == null) {
            return "";
        }

        // Guards the API 28 calls below (`getDisplayCutout`, `getBoundingRects`).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return "";

        WindowInsets windowInsets = decorView.getRootWindowInsets();
        if (windowInsets == null) {
            return "";
        }
        DisplayCutout cutout = windowInsets.getDisplayCutout();
        if (cutout != null) {
            List<Rect> rects = cutout.getBoundingRects();
            if (rects == null || rects.size() == 0) {
                Log.i(TAG, "rects==null || rects.size()==0, is not notch screen");
                return "";
            }

            Log.i(TAG, "rect size:" + rects.size());
            // Example: one rect (400,0,680,90) becomes
            // [{"left":400,"top":0,"right":680,"bottom":90}]. A rect whose `put` throws is
            // skipped, and the other rects are kept.
            JSONArray jsonArray = new JSONArray();
            for (Rect rect : rects) {
                try {
                    JSONObject jobj = new JSONObject();
                    jobj.put("left", (int)rect.left);
                    jobj.put("top", (int)rect.top);
                    jobj.put("right", (int)rect.right);
                    jobj.put("bottom", (int)rect.bottom);
                    jsonArray.put(jobj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return jsonArray.toString();
        }

        return "";

    }

	/**
	 * Uses the same lookup chain as `getNotchPos_P`, but only the safe top inset ends up in the
	 * result.
	 */
	private static int[] getNotchSize_P(Context context){
		int[] ret = {0,0};
		Activity activity = findActivity(context);
		View decorView = activity.getWindow().getDecorView();
		if (decorView == null) {
			return ret;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return ret;
		WindowInsets windowInsets = decorView.getRootWindowInsets();
		if (windowInsets == null) {
			return ret;
		}
		DisplayCutout cutout = windowInsets.getDisplayCutout();
        if (cutout != null) {
			List<Rect> rects = cutout.getBoundingRects();
            if (rects == null || rects.size() == 0) {
                Log.i(TAG, "rects==null || rects.size()==0, is not notch screen");
                return ret;
            }
            Log.i(TAG, "rect size:" + rects.size());
			// The loop only logs the values; it does not affect `ret`.
			for (Rect rect : rects) {
				Log.i(TAG, "cutout.getSafeInsetTop():" + cutout.getSafeInsetTop()  +
						   ", cutout.getSafeInsetBottom():" + cutout.getSafeInsetBottom()  +
						   ", cutout.getSafeInsetLeft():" + cutout.getSafeInsetLeft()  +
						   ", cutout.getSafeInsetRight():" + cutout.getSafeInsetRight()  +
						   ", cutout.rects:" + rect);

			}
			// The width is fixed at 0 whatever the rect widths are. Example: a cutout with a safe
			// top inset of 90 yields {0,90}.
			ret[0] = 0;
			ret[1] = cutout.getSafeInsetTop();
		}
		return ret;
	}

    /**
     * Looks up the framework integer `config_navBarInteractionMode` by name. It returns true only
     * when that resource exists (id > 0) and equals 2; below API 29 it always returns false.
     */
    private static boolean isGestureMode(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Resources resources = context.getResources();
            int resourceID = resources.getIdentifier("config_navBarInteractionMode", "integer", "android");
            Log.i(TAG, "checkGestureMode resourceID: " + resourceID);
            if (resourceID > 0) {
                int mode = resources.getInteger(resourceID);
                Log.i(TAG, "checkGestureMode mode: " + mode);
                return mode == 2;
            }
        }
        return false;
    }

    /**
     * Insets are read inside a listener because root insets do not exist until the decor view is
     * attached. Each dispatch recomputes the fields, so they follow later inset changes too.
     */
    public static void initScreenParam_P(Context context, Window window) {
        if (window == null) {
            return;
        }
        Activity activity = findActivity(context);
        final View decorView = activity.getWindow().getDecorView();
        // A view holds a single `OnApplyWindowInsetsListener`, so this replaces any listener
        // already set on the decor view.
        decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @TargetApi(Build.VERSION_CODES.P)
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // Reads the cutout from the decor view's root insets rather than the `insets`
                // argument. The argument is used only for the gesture bottom inset.
                DisplayCutout cutout = decorView.getRootWindowInsets().getDisplayCutout();
                if (cutout!=null) {
                    List<Rect> rects = cutout.getBoundingRects();
                    if (rects == null || rects.size() == 0) {
                        isNotchScreen = false;
                        Log.i(TAG, "Android P but not notch screen!");
                    } else {
                        isNotchScreen = true;
                        isSystemNotchAreaShowing = true;
                        Log.i(TAG, "Android P notch screen!");
                        // Both helpers fetch the same root insets again through
                        // `findActivity(context)`, so `context` must still resolve to this
                        // activity.
                        notchSize = getNotchSize_P(context);
                        notchInfoStr = getNotchPos_P(context);
                        useNotch_P(window);

                        // Only EMUI devices do anything here, and the `isEMUI` check spawns a
                        // `getprop` process on every call.
                        checkNotchAreaShowing_P(context);
                    }

                    // Runs whenever a cutout object exists, even if it has no rects. When the
                    // cutout is null, `androidBottomGestureBounds` keeps its old value.
                    if(isGestureMode(context)) {
                        Log.i(TAG, "全屏手势模式");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Insets systemWindowInsets = insets.getSystemWindowInsets();
                            if (systemWindowInsets != null) {
                                // This is the bottom system-window inset in pixels, taken from the
                                // insets passed to this dispatch.
                                androidBottomGestureBounds = systemWindowInsets.bottom;
                                Log.i(TAG, "Android Q gesture bottom: " + systemWindowInsets.bottom);
                            } else {
                                Log.i(TAG, "全屏手势模式inset = null");
                            }
                        } else {
                            Log.i(TAG, "全屏手势模式 SDK<29");
                        }
                    } else {
                        Log.i(TAG, "非全屏手势模式");
                    }



                } else {
                    isNotchScreen = false;
                    Log.i(TAG, "Android P but not notch screen!");
                }


                // The decor view's own inset handling still runs on the insets.
                return v.onApplyWindowInsets(insets);
            }
        });
    }

    /**
     * A no-op on every system except EMUI.
     */
    public static void checkNotchAreaShowing_P(Context context) {
        // 内部接口,各个机子不一致,统一放这里
        if (isEMUI()) {
            checkNotchAreaShowing_HW_P(context);
        }
	}
    //--------------------------------
    //       *** HUWEI EMUI ***
    //---------------------------------
    //判断是否隐藏显示在刘海屏区域.
    public static void checkNotchAreaShowing_HW_P(Context context) {
        // 查看用户是否在设置中开启"[刘海区域下方的应用正常显示]"的开关
        //   0表示显示刘海（activity全屏显示在刘海下面），1表示隐藏刘海。
        int userDefindedNotchStatus = Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0);
        Log.i(TAG, "display_notch_status:" + userDefindedNotchStatus);

        // The setting defaults to 0 when it is absent, so a device without the key leaves
        // `isNotchSettingsOn_HW` true.
        if (userDefindedNotchStatus == 0) {
            isNotchSettingsOn_HW = true;
        } else {
            isNotchSettingsOn_HW = false;
        }
	}
    
	//--------------------------------
    //       *** MIUI ***
    //--------------------------------  

	private static boolean hasNotchScreen_MIUI(Context context) {
		// Stays 0 if any reflective step throws, so the method then reports no notch.
		int ret = 0;
		try {
			ClassLoader cl = context.getClassLoader();
			// Loads `android.os.SystemProperties` by name and calls its static `getInt(String,
			// int)` with default 0.
			Class SystemProperties = cl.loadClass("android.os.SystemProperties");
			//参数类型
			Class[] typeArgs = new Class[2];
			typeArgs[0] = String.class;
			typeArgs[1] = int.class;
			Method get = SystemProperties.getMethod("getInt", typeArgs);
			//参数
			Object[] valueArgs = new Object[2];
			valueArgs[0] = new String("ro.miui.notch");
			valueArgs[1] = new Integer(0);
			// The receiver argument is ignored because `getInt` is static.
			ret = (Integer) get.invoke(SystemProperties, valueArgs);
			Log.i(TAG, "ro.miui.notch:" + ret);
		} catch (Exception e) {
			Log.e(TAG, "systemProperties:" + e.getMessage());
		}
		// Any non-zero property value counts as a notch.
		return ret != 0;
	}

    /**
     * The width comes from `notch_width` or stays 0. The height comes from `notch_height`, falling
     * back to `status_bar_height`; for example, a 24dp status bar at density 3 gives 72 px.
     */
    private static int[] getNotchSize_MIUI(Context context) {
        int resourceId = context.getResources().getIdentifier("notch_width", "dimen", "android");
        int AResourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
        int[] ret = new int[]{0, 0};
        if (resourceId > 0) {
			ret[0] = context.getResources().getDimensionPixelSize(resourceId);
        }
        if (AResourceId > 0) {
			ret[1] = context.getResources().getDimensionPixelSize(AResourceId);
        } else {
            // 获取状态栏高度
            resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
				ret[1] = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return ret;
    }
    
    public static void initScreenParam_MIUI(Context context, Window window) {
        if (window == null) {
            return;
        }

        // Returns without touching any field when the property reports no notch.
        if (!hasNotchScreen_MIUI(context)) {
			Log.i(TAG, "not MIUI notch screen!");
			return;
		}
        Log.i(TAG, "MIUI notch screen!");
		isNotchScreen = true;
		notchSize = getNotchSize_MIUI(context);
        // 获取系统的设置项判断是否隐藏
        int forceBlack = Settings.Global.getInt(context.getContentResolver(), "force_black", 0); // 强制对黑
        Log.i(TAG, "forceBlack:" + forceBlack);
        if (forceBlack == 0) {
            // 默认模式
            Log.i(TAG, "MIUI notch area default");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                useNotch_P(window);
            	isSystemNotchAreaShowing = true;
                Log.i(TAG, "MIUI use notch screen in Android P");
            } else {
                try {
                    //设置FullScreenWindowStyle模式
                    Method method = Window.class.getMethod("addExtraFlags", int.class);
                    // Calls `Window.addExtraFlags` reflectively. If the method is missing, the
                    // catch marks `isSystemNotchAreaShowing` false.
                    method.invoke(window, 0x00000100 | 0x00000200);
                    Log.i(TAG, "MIUI use notch screen");
                    isSystemNotchAreaShowing = true;
                } catch (Exception e) {
                    isSystemNotchAreaShowing = false;
                    Log.e(TAG, "MIUI addExtraFlags not found.");
                }
            }
        } else {
            // 隐藏模式
            Log.i(TAG, "MIUI notch area hide");
        }        
    }

	//--------------------------------
    //       *** HUAWEI ***
    //--------------------------------    

	/**
     * 通过 HwNotchSizeUtil 判断是否为华为刘海屏
     */
    private static boolean hasNotchScreen_HW(Context context) {
		// The `return` in `finally` always hands back `ret`, which stays false on any exception.
		boolean ret = false;
		try {
			ClassLoader cl = context.getClassLoader();
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
			// `hasNotchInScreen` is static, so the class object stands in as the ignored receiver.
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
	 * Returns {0,0} if reflection fails; otherwise it returns the array from the vendor utility as
	 * is.
	 */
	public static int[] getNotchSize_HW(Context context) {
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

	private static void initScreenParam_HW(Context context, Window window) {
		if (window != null) {
			if (!hasNotchScreen_HW(context)) {
				Log.i(TAG, "not huawei notch screen!");
				return;
			}
			Log.i(TAG, "huawei notch screen!");
			isNotchScreen = true;
			notchSize = getNotchSize_HW(context);
            // Reads the same secure setting as `checkNotchAreaShowing_HW_P`; only the value 0
            // leads to the window being changed.
            int userDefindedNotchStatus = Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0);
            Log.i(TAG, "display_notch_status:" + userDefindedNotchStatus);
		
			if (userDefindedNotchStatus == 0) {
				Log.i(TAG, "huawei notch area default");
				
				// Fetched before the version branch but used only by the pre-P branch, as the
				// constructor argument to `LayoutParamsEx`.
				final WindowManager.LayoutParams attributes = window.getAttributes();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					useNotch_P(window);
                    isSystemNotchAreaShowing = true;
                    Log.i(TAG, "huawei use notch screen in Android P");
				} else {
					try {
						Class<?> layoutParamsExCla = Class.forName("com.huawei.android.view.LayoutParamsEx");
						Constructor con = layoutParamsExCla.getConstructor(WindowManager.LayoutParams.class);
						// The wrapper is built around the window's current `LayoutParams` object,
						// and `addHwFlags` is invoked on that wrapper.
						Object layoutParamsExObj = con.newInstance(attributes);
						Method method = layoutParamsExCla.getMethod("addHwFlags", int.class);
						method.invoke(layoutParamsExObj, FLAG_NOTCH_SUPPORT);
                        Log.i(TAG, "huawei use notch screen");
						isSystemNotchAreaShowing = true;
                    } catch (Exception e) {
						isSystemNotchAreaShowing = false;
                        Log.e(TAG, "huawei add notch screen flag api error");
                    }
				}
			} else {
				Log.i(TAG, "huawei notch area hide");
            }
        }
    }

	//--------------------------------
    //       *** OPPO ***
    //--------------------------------   
    
	private static boolean hasNotchScreen_OPPO(Context context) {
		// Uses a `PackageManager` feature query, with no reflection or `getprop`.
		return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static int[] getNotchSize_OPPO(Context context) {
        // The size is a fixed {0, 80} in pixels, independent of context or density.
        return new int[]{0, 80};
    }    
    
    private static void initScreenParam_OPPO(Context context, Window window) {
        
        if (window == null) {
            return;
        }

        if (hasNotchScreen_OPPO(context)) {
			Log.i(TAG, "OPPO notch screen!");
			isNotchScreen = true;
			notchSize = getNotchSize_OPPO(context);
		
			Log.i(TAG, "OPPO BUILD.VERSION:" + Build.VERSION.SDK_INT);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				useNotch_P(window);
                Log.i(TAG, "OPPO use notch screen in Android P");
			} else {
                // Below P no cutout attribute is set. Instead, each time the system UI visibility
                // becomes 0, the fixed fullscreen flags are applied again.
                window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        Log.i(TAG, "OPPO onSystemUiVisibilityChange visibility: " + visibility);
                        if (visibility == 0) {
                            setFullScreenWithSystemUi(window);
                        }
                    }
                });
            }
            Log.i(TAG, "OPPO use notch screen");
            // Set true on both version branches once a notch is detected.
            isSystemNotchAreaShowing = true;
        } else {
            Log.i(TAG, "not OPPO notch screen!");
        }
    }
    
    /**
     * `setSystemUiVisibility` replaces the decor view's previous flags with this fixed set rather
     * than adding to them.
     */
    public static void setFullScreenWithSystemUi(Window window) {
        int flag = 0;
        // Because `flag` starts at 0, the result is exactly the OR of the six constants.
        flag = flag | (0x1000 | 0x2 | 0x4 | 0x100 | 0x200 | 0x400);
        window.getDecorView().setSystemUiVisibility(flag);
    }    
    
    //--------------------------------
    //       *** SmartisanOS ***
    //--------------------------------  
	private static boolean hasNotchScreen_SmartisanOS(Context context) {
		// Calls the static `isFeatureSupport(1)` reflectively; any exception, including a missing
		// class, yields false.
		try {
			Class UtilClass = Class.forName("smartisanos.api.DisplayUtilsSmt");
			Method get = UtilClass.getMethod("isFeatureSupport", int.class);
			return (Boolean) get.invoke(UtilClass, 1);
		} catch (Exception e) {
			Log.i(TAG, "Smartisan" + "OS" + e.getMessage());
			return false;
		}
    }

    public static int[] getNotchSize_SmartisanOS(Context context) {
        // The size is a fixed {100, 82} in pixels, with no density scaling.
        return new int[]{100,82};
    }    
    
    private static void initScreenParam_SmartisanOS(Context context, Window window) {
        if (window == null) {
            return;
        }

        // This branch records the fields only and changes no window attributes.
        if (hasNotchScreen_SmartisanOS(context)) {
			Log.i(TAG, "SmartisanOS notch screen!");
			isNotchScreen = true;
			notchSize = getNotchSize_SmartisanOS(context);
		
			Log.i(TAG, "SmartisanOS use notch screen");
			isSystemNotchAreaShowing = true;
		} else {
			Log.i(TAG, "not SmartisanOS notch screen!");
		}
    }    
    
    //--------------------------------
    //       *** VIVO ***
    //--------------------------------   
	private static boolean hasNotchScreen_VIVO(Context context) {
		// Calls `FtFeature.isFeatureSupport` with mask 0x20; any exception yields false.
		ClassLoader cl = context.getClassLoader();
		try {
			Class cFtFeature = cl.loadClass("android.util.FtFeature");
			Method get = cFtFeature.getMethod("isFeatureSupport", int.class);
			return (Boolean) get.invoke(cFtFeature, 0x00000020);
		} catch (Exception e) {
			return false;
		}
	}    

	// VIVO 刘海尺寸按 100dp x 27dp 计算
    public static int[] getNotchSize_VIVO(Context context) {
		int[] ret = new int[]{0, 0};
		try {
			// `applyDimension` scales dp by the display density and the cast truncates. Example:
			// at density 2.75 the result is {275, 74}, from 74.25.
			ret[0] = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics());
			ret[1] = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 27, context.getResources().getDisplayMetrics());
		} catch (Exception e) {
			Log.e(TAG, "Can not get Vivo notch size");
		}
		return ret;
    }    
    
    private static void initScreenParam_VIVO(Context context, Window window) {
        if (window == null) {
            return;
        }

        if (hasNotchScreen_VIVO(context)) {
			Log.i(TAG, "VIVO notch screen!");
			isNotchScreen = true;
			notchSize = getNotchSize_VIVO(context);
			isSystemNotchAreaShowing = true;  // 默认就显示侵入

        // This version branch sits inside the notch check, so devices without a notch skip all
        // window changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            useNotch_P(window);
            Log.i(TAG, "VIVO use notch screen in Android P");
        } else {
            // Registers the same visibility listener as the OPPO pre-P path: whenever visibility
            // becomes 0, the fullscreen flags are set again.
            window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    Log.i(TAG, "VIVO onSystemUiVisibilityChange visibility: " + visibility);
			         if (visibility == 0) {
                        setFullScreenWithSystemUi(window);
                    }
                }
            });
        }
        } else {
            Log.i(TAG, "not VIVO notch screen!");
        }
    }    

}
