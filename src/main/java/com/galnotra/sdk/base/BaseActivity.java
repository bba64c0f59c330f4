/*
 * Base activity for the SDK screens that rebroadcasts each lifecycle callback to internal
 * observers, applies a process-wide locale and screen orientation, keeps the window in immersive
 * full screen and turns key and joystick input into focus navigation. Each lifecycle override
 * calls notifyLifeCycle, which posts command 100 to Observables.getInternal() only when the
 * concrete class carries the NotifyLifeCycle annotation; ActivityLifeCycleObserver decodes those
 * arguments. The static locale and orientation setters affect only activities attached or created
 * after they are called. Key handling pairs each key down with its key up through two trackers,
 * which are reset on pause and on focus loss.
 */
package com.galnotra.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.ui.DirectionalInputTracker;
import com.galnotra.sdk.base.ui.FocusNavHelper;
import com.galnotra.sdk.base.ui.KeyPressTracker;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.lifecycle.SDKInternalActivity;
import com.galnotra.sdk.lifecycle.SDKUIState;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * The abstract base class for all activity's.
 *
 */
public abstract class BaseActivity extends FragmentActivity implements SDKInternalActivity {

    /**
     * Read only in attachBaseContext, so a new value reaches only activities attached after it is
     * set, not ones already running.
     */
    protected static Locale sOverrideLocale;
    public static void setOverrideLocale(Locale locale) {
        sOverrideLocale = locale;
    }

    private static final String TAG = "BaseActivity";

    /* Life cycle type macro definition.
     * They will be passed as part of args for the lifecycle notification (command 100).
     */
    public static final int ON_CREATE   = 0;
    public static final int ON_START    = 1;
    public static final int ON_RESUME   = 2;
    public static final int ON_PAUSE    = 3;
    public static final int ON_STOP     = 4;
    public static final int ON_DESTROY  = 5;
    public static final int ON_NEW_INTENT      = 6;
    public static final int ON_ACTIVITY_RESULT = 7;
    public static final int ON_REQUEST_PERMISSIONS_RESULT = 8;
    
    /**
     * Orientation shared by every instance; -1 means unset, in which case onCreate locks the
     * orientation instead.
     */
    private static int sOrientation = -1;

    /**
     * Default true: hideSystemUI applies the immersive flags unless a subclass turns this off.
     */
    private boolean bHideSystemUI = true;
    /**
     * Read only in onCreate, so a subclass must set it before calling super.onCreate.
     */
    private boolean bSetContentTransparentWithView = false;

    public static void setOrientation(int orientation) {
        sOrientation = orientation;
        LLog.d(TAG, "orientation set to " + sOrientation);
    }

    public static int getOrientation() {
        return sOrientation;
    }

    protected void notifyLifeCycle(int lifeCycleEventType, Object... lifeCycleExtras) {
        // The annotation is looked up on the runtime subclass, so only annotated subclasses
        // broadcast. The varargs extras arrive as args[3]; e.g. onActivityResult(5, -1, data)
        // posts (class name, this, 7, {5, -1, data}).
        NotifyLifeCycle annotation = this.getClass().getAnnotation(NotifyLifeCycle.class);
        if (annotation != null) {
            Observables.getInternal().notifyCmd(100,
                    BaseActivity.this.getClass().getName(), this, lifeCycleEventType, lifeCycleExtras);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Builds a configuration context carrying the override locale so this activity's resources
        // resolve in it, and returns at once so super is attached only once.
        if (sOverrideLocale != null) {
            Configuration config = newBase.getResources().getConfiguration();
            config.setLocale(sOverrideLocale);
            config.setLocales(new LocaleList(sOverrideLocale));
            newBase = newBase.createConfigurationContext(config);
            super.attachBaseContext(newBase);
            return;
        } else if (sOverrideLocale != null) {
            if (newBase != null) {
                Resources resources = newBase.getResources();
                if (resources != null) {
                    Configuration config = resources.getConfiguration();
                    if (config != null) {
                        config.locale = sOverrideLocale;
                        resources.updateConfiguration(config, resources.getDisplayMetrics());
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        
        // With no override locale the base context is attached unchanged.
        super.attachBaseContext(newBase);
    }

    protected boolean windowIsTranslucent() {
        int[] attrs = new int[] {android.R.attr.windowIsTranslucent};
        // Reads windowIsTranslucent from the current theme, false when the theme does not set it;
        // the TypedArray is recycled after the single read.
        TypedArray a = getTheme().obtainStyledAttributes(attrs);
        boolean result = a.getBoolean(0, false);
        a.recycle();
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that, on API 26 with a translucent or floating window, the
        // fixed orientation in the activity info is already cleared when the framework handles
        // creation.
        hookOrientation();

        super.onCreate(savedInstanceState);

        // Gives D-pad users a starting focus in each fragment view this activity creates.
        registerInitialFocusCallback();

        // Translucent windows keep their orientation. Opaque ones get sOrientation if it is one of
        // the eight fixed portrait or landscape values below; otherwise the orientation is locked
        // where it is. Example: with sOrientation left at -1, or set to SCREEN_ORIENTATION_SENSOR,
        // the default branch locks it.
        if (!windowIsTranslucent()) {
            LLog.d(TAG, "window is not translucent, setRequestedOrientation, sOrientation=" + sOrientation);
            switch (sOrientation) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                    setRequestedOrientation(sOrientation);
                    break;
                default:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                    break;
            }     
        }
        
        // Calling setContentView here also runs doAfterSetContentView, so the system UI is hidden
        // at creation even before a subclass sets its own content.
        if (bSetContentTransparentWithView) {
            // set transparent view, otherwise the window will be totally transparent
            View transparentView = new View(this);
            transparentView.setBackgroundColor(Color.TRANSPARENT);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 
                    ViewGroup.LayoutParams.MATCH_PARENT);
            setContentView(transparentView, params);
        }
        LLog.d(getClass().getSimpleName(), "onCreate...");
        notifyLifeCycle(ON_CREATE, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LLog.d(getClass().getSimpleName(), "onStart...");
        notifyLifeCycle(ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LLog.d(getClass().getSimpleName(), "onResume...");
        notifyLifeCycle(ON_RESUME);
        // Directional state from before the pause is discarded on return.
        directionalInputs.clear();

        // Detect when the system UI becomes visible and hide it again
        View decorView = getWindow().getDecorView();
        // When the fullscreen flag is cleared, immersive mode is applied again after 200 ms;
        // hideSystemUI itself does nothing if hiding is turned off. Each resume replaces the
        // listener set on the last one.
        decorView.setOnSystemUiVisibilityChangeListener(v -> {
            if ((v & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                decorView.postDelayed(this::hideSystemUI, 200);
            }
        });
    }

    @Override
    protected void onPause() {
        // Both input trackers are reset before the activity leaves the foreground, ahead of the
        // super call.
        mappedKeyPresses.clear();
        directionalInputs.clear();
        super.onPause();
        LLog.d(getClass().getSimpleName(), "onPause...");
        notifyLifeCycle(ON_PAUSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LLog.d(getClass().getSimpleName(), "onStop...");
        notifyLifeCycle(ON_STOP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LLog.d(getClass().getSimpleName(), "onDestroy...");
        notifyLifeCycle(ON_DESTROY);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        LLog.d(getClass().getSimpleName(), "onNewIntent...");
        notifyLifeCycle(ON_NEW_INTENT, newIntent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LLog.d(getClass().getSimpleName(), "onActivityResult...");
        notifyLifeCycle(ON_ACTIVITY_RESULT, requestCode, resultCode, data);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LLog.d(getClass().getSimpleName(), "onRequestPermissionsResult...");
        notifyLifeCycle(ON_REQUEST_PERMISSIONS_RESULT, requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LLog.d(getClass().getSimpleName(), "onWindowFocusChanged: " + hasFocus);
        // Regaining focus applies immersive mode again; losing it resets both input trackers.
        if (hasFocus) {
            hideSystemUI();
        } else {
            mappedKeyPresses.clear();
            directionalInputs.clear();
        }
    }

    public static void finishAll() {
        LLog.d(TAG, "finishAll: ");
        // Closing is handed to the SDKUIState singleton; the static wrappers below all come here.
        SDKUIState.Companion.getInstance().finishAllSdkActivities();
    }

    // Older names of the calls above, kept for the UI-less screens.
    public static void finishAllActivities() {
        finishAll();
    }

    public static void j() {
        finishAll();
    }

    /**
     * Leaves the login UI to the game's next login call by closing the SDK screens.
     */
    public static void controlShowLoginActivity() {
        finishAll();
    }

    public static int getDefaultOrientation() {
        return getOrientation();
    }

    public static int getScreenOrientation() {
        return getOrientation();
    }

    protected void addObserver(BaseObserver ob) {
        // This is the same internal observable that notifyLifeCycle posts to, so an
        // ActivityLifeCycleObserver added here receives command 100 from annotated activities.
        Observables.getInternal().addObserver(ob);
    }

    protected void addObserver(BaseObserver ob, int priority) {
        Observables.getInternal().addObserver(ob, priority);
    }

    protected void deleteObserver(BaseObserver ob) {
        Observables.getInternal().deleteObserver(ob);
    }

    private final KeyPressTracker mappedKeyPresses = new KeyPressTracker();

    private final DirectionalInputTracker directionalInputs = new DirectionalInputTracker();

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Filter at dispatch level: a D-pad key that FocusNavHelper suppresses, given the
        // directional tracker, is consumed before onKeyDown or onKeyUp see it.
        if (FocusNavHelper.shouldSuppressDpadKey(event, directionalInputs)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (FocusNavHelper.isConfirmKey(keyCode)) {
            View target = findMappedKeyTarget();
            // Confirm keys are matched first by key code alone, then checked again against the API
            // level and the focused view; if that second check fails, the key goes to default
            // handling untouched.
            if (!FocusNavHelper.isConfirmKey(keyCode, android.os.Build.VERSION.SDK_INT, target)) {
                return super.onKeyDown(keyCode, event);
            }
            // The down is recorded with its focused target and consumed; the action waits for the
            // matching up in onKeyUp.
            mappedKeyPresses.recordDown(keyCode, event, target);
            return true;
        }
        if (FocusNavHelper.isBackKey(keyCode)) {
            // Back is always consumed on down, with no target, so the default back handling never
            // runs here; the action happens on release.
            mappedKeyPresses.recordDown(keyCode, event, null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Joystick motion that the helper handles is consumed; all other motion goes to default
        // handling.
        if (FocusNavHelper.handleJoystickMotion(event, this, directionalInputs)) {
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (FocusNavHelper.isConfirmKey(keyCode)) {
            View target = findMappedKeyTarget();
            if (!FocusNavHelper.isConfirmKey(keyCode, android.os.Build.VERSION.SDK_INT, target)) {
                return super.onKeyUp(keyCode, event);
            }
            // Confirm runs only when the tracker matches this release to a recorded down for the
            // same key and focused view; the up is consumed either way, just as the down was.
            if (mappedKeyPresses.releaseMatches(keyCode, event, target)) {
                LLog.d("FocusNav", "KEY confirm keyCode=" + keyCode);
                Window window = getWindow();
                if (window != null) {
                    FocusNavHelper.performConfirmOnFocusedView(window.getDecorView());
                }
            }
            return true;
        }
        if (FocusNavHelper.isBackKey(keyCode)) {
            // Back runs through FocusNavHelper.performBack only for a release the tracker pairs
            // with a recorded down; an unpaired up is still consumed.
            if (mappedKeyPresses.releaseMatches(keyCode, event, null)) {
                LLog.d("FocusNav", "KEY back keyCode=" + keyCode);
                FocusNavHelper.performBack(this);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private View findMappedKeyTarget() {
        Window window = getWindow();
        if (window == null) {
            return null;
        }
        // Returns the focused view in the window, or null when there is no window or nothing holds
        // focus.
        return window.getDecorView().findFocus();
    }

    private void registerInitialFocusCallback() {
        // The second argument, true, makes the callback fire for nested child fragments too.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(FragmentManager fm, Fragment f,
                                                      View v, Bundle savedInstanceState) {
                        // Posted so it runs after the new view is attached. Focus is requested
                        // only outside touch mode and only when nothing inside the view holds it
                        // already, so touch users and existing focus are left alone.
                        v.post(() -> {
                            if (!v.isInTouchMode() && v.findFocus() == null && v.requestFocus()) {
                                LLog.d("FocusNav", "INIT_FOCUS fragment=" + f.getClass().getSimpleName());
                            }
                        });
                    }
                }, true);
    }

    /* Subclasses can turn off hiding the system UI, e.g. when they use a transparent background.
     * onWindowFocusChanged(true) calls hideSystemUI as well.
     */
    protected void setHideSystemUI(boolean hideSystemUI) {
        bHideSystemUI = hideSystemUI;
    }

    protected boolean isHideSystemUI() {
        return bHideSystemUI ;
    }

    protected void setContentWithTransparentView(boolean transparentView) {
        bSetContentTransparentWithView = transparentView;
    }

    protected boolean isSetContentWithTransparentView() {
        return bSetContentTransparentWithView;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content change applies the immersive flags again through doAfterSetContentView; a
        // subclass overriding that hook without calling super stops this.
        doAfterSetContentView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        doAfterSetContentView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        doAfterSetContentView();
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
        doAfterSetContentView();
    }

    /**
     * Sub-activities can override this to add operations done after setContentView().
     */
    protected void doAfterSetContentView() {
        hideSystemUI();
    }

    /**
     * Hides the system UI with the flags from getDecorSystemUiVisibility() when enabled.
     */
    protected void hideSystemUI() {
        // Does nothing when hiding is turned off or when there is no window yet.
        if (bHideSystemUI) {
            Window window = getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    decorView.setSystemUiVisibility(getDecorSystemUiVisibility());
                }
            }
        }
    }

    protected int getDecorSystemUiVisibility() {
        // Immersive sticky full screen: status and navigation bars are hidden, and the layout
        // extends under them and stays stable when they show briefly. Subclasses can override this
        // to choose other flags.
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    // android O do not support use screen orientation of the translucent Activity.
    public void hookOrientation() {
        // Only API 26 needs this, and only for translucent or floating windows; every other case
        // keeps its declared orientation.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            return;
        }

        if (!isTranslucentOrFloating()) {
            return;
        }
        fixOrientation();
    }

    private void fixOrientation() {
        try {
            // Reflectively sets this activity's private mActivityInfo to an unspecified
            // orientation; if the field is missing or inaccessible, the exception is printed and
            // the orientation stays as declared.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            if (o != null) {
                o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            // Reads the platform's internal Window styleable array and passes this theme's values
            // to the hidden ActivityInfo.isTranslucentOrFloating; if any reflective step fails,
            // the result stays false.
            Field field = Class.forName("com.android.internal.R$styleable").getDeclaredField("Window");
            field.setAccessible(true);
            int[] styleableRes = (int[]) field.get(null);
            final TypedArray ta = (styleableRes != null) ? obtainStyledAttributes(styleableRes) : null;
            try {
                Method m = ActivityInfo.class.getDeclaredMethod("isTranslucentOrFloating", TypedArray.class);
                m.setAccessible(true);
                isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            } finally {
                if (ta != null) {
                    ta.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    public void requestedOrientation(int requestedOrientation) {
        // Public entry that goes through the overridden setRequestedOrientation, so the API 26
        // guard applies to it.
        setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // As isSetRequestedOrientation returns false here, on API 26 each request from a
        // translucent or floating window is dropped unless a subclass overrides it to return true.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                && isTranslucentOrFloating()
                && !isSetRequestedOrientation()) {
            LLog.w(TAG, "avoid calling setRequestedOrientation when Oreo.");
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    public boolean isLandScape() {
        // SENSOR asks the live configuration, and the four landscape constants return true; any
        // other value, including the unset -1 and LOCKED, counts as not landscape.
        if (sOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            int orientation = getResources ().getConfiguration ().orientation;
            return orientation == Configuration.ORIENTATION_LANDSCAPE;
        } else if ((sOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                || (sOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                || (sOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                || (sOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return true if allow to change the requested orientation of activity.
     */
    public boolean isSetRequestedOrientation() {
        // The default false blocks orientation requests on API 26 for translucent or floating
        // windows; override it to allow them.
        return false;
    }
}
