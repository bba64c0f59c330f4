/*
 * Gives a Lua-scripted game on Android a static bridge into the platform: paths, assets,
 * vibration, UI-thread posting, network-change notices and calls back into Lua. An instance's init
 * copies what it needs from the Activity into static fields and hands the application context and
 * AssetManager to native code, so every static getter returns null until init has run.
 * notifyNetworkChanged and the callLua family pass data outward, while cleanup clears the stored
 * state. vibrate uses the two reflection helpers to call the API 26 vibration path.
 */
package com.solravik.igame;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;

import com.solravik.igame.tools.LuaJavaBridge;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class IGameHelper {
    private final static String TAG = "[igame]";

    /**
     * Shared by all instances: it blocks a second init and tells notifyNetworkChanged whether
     * native code has been given its context yet.
     */
    private static boolean sInited = false;
    private static String sPackageName;
    private static String sFileDirectory;
    private static String sApkDirectory;
    private static AssetManager sAssetManager;
    private static Vibrator sVibrateService;
    /**
     * Starts true and turns false for good once the native symbol fails to link; cleanup does not
     * reset it, so it stays off for the rest of the process.
     */
    private static boolean sNetworkChangeNativeAvailable = true;

    public IGameHelper() {
    }

    public void init(Activity activity) {
        // 如果已经初始化过就不要再次初始化
        if (sInited) {
            return;
        }

        // store necessary information before any action
        sPackageName = activity.getApplicationInfo().packageName;
        sFileDirectory = activity.getFilesDir().getAbsolutePath();
        sApkDirectory = activity.getPackageResourcePath();
        sAssetManager = activity.getAssets();
        sVibrateService = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        // set context for native
        nativeSetContext(activity.getApplication().getApplicationContext(), sAssetManager);

        // use to tell exported native methods are available and now they can be called
        sInited = true;

        Log.d(TAG,"init completed");
    }

    /**
     * Native code is not told about the cleanup; it only drops the Java-side references and
     * reopens init.
     */
    public void cleanup() {
        sAssetManager = null;
        sPackageName = null;
        sFileDirectory = null;
        sApkDirectory = null;
        sVibrateService = null;
        sInited = false;

        Log.d(TAG,"cleanup completed");
    }

    public static void notifyNetworkChanged(boolean connected) {
        if (!sInited || !sNetworkChangeNativeAvailable)
            return;

        // A missing native method surfaces as UnsatisfiedLinkError on the first call; catching it
        // and clearing the flag means later calls return at once, without trying to link again.
        try {
            nativeNotifyNetworkAvailabilityChanged(connected);
        } catch (UnsatisfiedLinkError e) {
            sNetworkChangeNativeAvailable = false;
            Log.w(TAG, "nativeNotifyNetworkAvailabilityChanged is unavailable in the current igame binary");
        }
    }

    /**
     * Returns null before init or after cleanup, as do the other getters.
     */
    public static String getWritablePath() {
        return sFileDirectory;
    }

    public static String getApkPath() {
        return sApkDirectory;
    }

    public static AssetManager getAssetManager() {
        return sAssetManager;
    }

    public static void runOnUiThread(Runnable runnable) {
        // Always posts through a Handler, even from the main thread, so the runnable runs on a
        // later loop pass and never inline.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    /**
     * Seconds become whole milliseconds with the fraction truncated: vibrate(0.25f, 128) asks for
     * 250 ms, and 0.0005f gives 0 ms.
     */
    public static void vibrate(float seconds, int strength) {
        try {
            if (sVibrateService == null || !sVibrateService.hasVibrator())
                return;

            // Below API 26 only a duration is supported, so strength is ignored.
            if (Build.VERSION.SDK_INT < 26) {
                sVibrateService.vibrate((long) (seconds * 1000.0f));
                return;
            }

            Class vibrationEffectClass = Class.forName("android.os.VibrationEffect");
            if (vibrationEffectClass != null) {
                Method createOneShotMethod = vibrationEffectClass.getMethod("createOneShot", new Class[]{long.class, int.class});

                // createOneShot is static, so the receiver passed to invoke is ignored; strength
                // becomes the amplitude, and the platform rejects values outside 1 to 255 other
                // than its default-amplitude constant. That error comes back wrapped and is
                // printed by the catch below.
                Object effect = createOneShotMethod.invoke(vibrationEffectClass, (long) (seconds * 1000.0f), strength);
                // The parameter type is taken from createOneShot's return type, so VibrationEffect
                // is never named at compile time.
                invokeInstanceMethod(sVibrateService, "vibrate", new Class[]{createOneShotMethod.getReturnType()}, new Object[]{effect});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ----- method for callback to lua, begin -----

    public static int callLua(int handler, String param0) {
        // Each overload fills the unused slots with empty strings, so the bridge always receives
        // six strings; callLua(h, "a", "b") sends ("a", "b", "", "", "", ""), and Lua cannot tell
        // an omitted argument from an empty one.
        return LuaJavaBridge.callLuaFunction(handler, param0, "", "", "", "", "");
    }

    public static int callLua(int handler, String param0, String param1) {
        return LuaJavaBridge.callLuaFunction(handler, param0, param1, "", "", "", "");
    }

    public static int callLua(int handler, String param0, String param1, String param2) {
        return LuaJavaBridge.callLuaFunction(handler, param0, param1, param2, "", "", "");
    }

    public static int callLua(int handler, String param0, String param1, String param2, String param3) {
        return LuaJavaBridge.callLuaFunction(handler, param0, param1, param2, param3, "", "");
    }

    public static int callLua(int handler, String param0, String param1, String param2, String param3, String param4) {
        return LuaJavaBridge.callLuaFunction(handler, param0, param1, param2, param3, param4, "");
    }

    public static int callLua(int handler, String param0, String param1, String param2, String param3, String param4, String param5) {
        return LuaJavaBridge.callLuaFunction(handler, param0, param1, param2, param3, param4, param5);
    }

    public static int callLuaGlobal(String functionName, String param0) {
        return LuaJavaBridge.callLuaGlobalFunction(functionName, param0, "", "", "", "", "");
    }

    public static int callLuaGlobal(String functionName, String param0, String param1) {
        return LuaJavaBridge.callLuaGlobalFunction(functionName, param0, param1, "", "", "", "");
    }

    public static int callLuaGlobal(String functionName, String param0, String param1, String param2) {
        return LuaJavaBridge.callLuaGlobalFunction(functionName, param0, param1, param2, "", "", "");
    }

    public static int callLuaGlobal(String functionName, String param0, String param1, String param2, String param3) {
        return LuaJavaBridge.callLuaGlobalFunction(functionName, param0, param1, param2, param3, "", "");
    }

    public static int callLuaGlobal(String functionName, String param0, String param1, String param2, String param3, String param4) {
        return LuaJavaBridge.callLuaGlobalFunction(functionName, param0, param1, param2, param3, param4, "");
    }

    public static int callLuaGlobal(String functionName, String param0, String param1, String param2, String param3, String param4, String param5) {
        return LuaJavaBridge.callLuaGlobalFunction(functionName, param0, param1, param2, param3, param4, param5);
    }

    /**
     * Retain and release are handed straight to the bridge; the int result comes from it
     * unchanged.
     */
    public static int retainLua(int handler) {
        return LuaJavaBridge.retainLuaFunction(handler);
    }

    public static int releaseLua(int handler) {
        return LuaJavaBridge.releaseLuaFunction(handler);
    }

    // ----- method for callback to lua, end -----

    public static <T> T getConstantValue(Class cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            // Passing null reads a static field, so an instance field throws and ends in the
            // generic catch; the unchecked cast means a wrong type fails at the caller's
            // assignment, not here.
            return (T) field.get(null);
        } catch (NoSuchFieldException e) {
            Log.e("error", "can not find " + name + " in " + cls.getName());
        } catch (IllegalAccessException e) {
            Log.e("error", name + " is not accessable");
        } catch (IllegalArgumentException e) {
            Log.e("error", "arguments error when get " + name);
        } catch (Exception e) {
            Log.e("error", "can not get constant" + name);
        }

        return null;
    }

    /**
     * target.getClass() runs outside the try, so a null target throws to the caller; getMethod
     * finds only public methods, inherited ones included.
     */
    public static <T> T invokeInstanceMethod(Object target, String methodName, Class[] parameterTypes, Object[] args) {
        Class cls = target.getClass();
        try {
            Method method = cls.getMethod(methodName, parameterTypes);

            // Any failure, including an exception thrown by the called method, is logged and
            // becomes null, which is also the result for a void method.
            return (T) method.invoke(target, args);
        } catch (NoSuchMethodException e) {
            Log.e("error", "can not find " + methodName + " in " + cls.getName());
        } catch (IllegalAccessException e) {
            Log.e("error", methodName + " is not accessible");
        } catch (IllegalArgumentException e) {
            Log.e("error", "arguments are error when invoking " + methodName);
        } catch (InvocationTargetException e) {
            Log.e("error", "an exception was thrown by the invoked method when invoking " + methodName);
        }

        return null;
    }

    /*
        BELOW METHODS ARE PROVIDED BY IGAME NATIVE LIBRARY
     */

    private static native void nativeSetContext(Context lpContext, AssetManager lpAssetManager);

    /**
     * Bound only if the loaded native library exports it; notifyNetworkChanged handles its
     * absence.
     */
    private static native void nativeNotifyNetworkAvailabilityChanged(boolean available);

}
