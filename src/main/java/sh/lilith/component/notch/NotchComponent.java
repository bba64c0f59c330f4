/*
 * Tracks display-cutout insets for the mounted activity and reports them to NotchApi listeners.
 * Mounting registers this component as an orientation listener. On API 24 or newer, the first
 * onActivityCreate picks a vendor compat from Build.BRAND and lets the window use the cutout when
 * the activity's meta-data enables it; it also installs an insets listener on API 28 or newer and
 * initialises the compat. Insets come from the system DisplayCutout on API 28 or newer unless the
 * compat opts out, and otherwise from the compat. They are computed only for a fullscreen window
 * without an action bar. Window focus gain, inset dispatch and actual orientation changes
 * recompute them, and listeners are told only when the safe-area rect differs from the stored one.
 */
package sh.lilith.component.notch;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sh.lilith.component.base.Component;
import sh.lilith.component.base.Components;
import sh.lilith.component.orientation.OrientationApi;

public class NotchComponent extends Component<NotchApi.NotchComponentListener> implements OrientationApi.OrientationComponentListener {

    /**
     * Held weakly so this component alone does not keep the activity reachable; cleared on
     * unmount, after which getActivity returns null and the inset lookups return empty results.
     */
    private WeakReference<Activity> activityWeakReference;

    protected NotchComponent() {
        super();
    }

    @Override
    protected void onMount(Components components, Activity activity) {
        activityWeakReference = new WeakReference<Activity>(activity);

        // Registering with the orientation component creates and mounts it if absent, so that
        // onActualOrientationChanged reaches this instance.
        components.registerComponent(OrientationApi.API, this);

        // Reset on each mount, so a remounted component runs its one-time setup again on the next
        // onActivityCreate.
        hasNotchCompatInited = false;
    }

    @Override
    protected void onUnmount(Components components, Activity activity) {
        components.unregisterComponent(OrientationApi.API, this);

        if (activityWeakReference != null) {
            activityWeakReference.clear();
        }
    }

    private Activity getActivity() {
        return activityWeakReference == null ? null : activityWeakReference.get();
    }

    @Override
    public void onActivityCreate(final Activity activity, Bundle savedInstanceState) {
        super.onActivityCreate(activity, savedInstanceState);

        if (!hasNotchCompatInited) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Brand matching is case-insensitive; no compat is created for any other brand.
                String brand = Build.BRAND;
                if ("Xiaomi".equalsIgnoreCase(brand)) {
                    notchCompat = new NotchCompatMi();
                } else if ("OPPO".equalsIgnoreCase(brand)) {
                    notchCompat = new NotchCompatOppo();
                } else if ("vivo".equalsIgnoreCase(brand)) {
                    notchCompat = new NotchCompatVivo();
                } else if ("HUAWEI".equalsIgnoreCase(brand) || "HONOR".equalsIgnoreCase(brand)) {
                    notchCompat = new NotchCompatHuawei();
                }

                // Cutout handling is opt-in per activity through a boolean meta-data entry; the
                // insets listener and compat init below run either way.
                if (shouldApplyNotch(activity)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // On API 28 or newer the system cutout mode is applied unless the compat
                        // asks to bypass the system API.
                        if (notchCompat == null || !notchCompat.shouldAbandonSystemApiAfterPie()) {
                            applyNotchAfterPie(activity);
                        }
                    } else {
                        if (notchCompat != null) {
                            // Below API 28 listeners can veto the compat: their disabled-brand
                            // sets are merged and compared with Build.BRAND by an exact,
                            // case-sensitive match.
                            Set<String> disabledBrands = new HashSet<String>();

                            List<NotchApi.NotchComponentListener> listeners = getListeners();
                            if (listeners != null && !listeners.isEmpty()) {
                                for (NotchApi.NotchComponentListener listener : listeners) {
                                    Set<String> brands = listener.getDisabledBrands();
                                    if (brands != null) {
                                        disabledBrands.addAll(brands);
                                    }
                                }
                            }

                            if (!disabledBrands.contains(brand)) {
                                notchCompat.applyNotch(activity);
                            }
                        }
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Setting this listener replaces the view's own insets handling, so it returns
                    // view.onApplyWindowInsets to keep the default result; the recompute is posted
                    // to the main looper so it runs after this dispatch returns.
                    getActivity().getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                        @Override
                        public WindowInsets onApplyWindowInsets(View view, final WindowInsets windowInsets) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    triggerSafeAreaInsetsChangeEvent();
                                }
                            });

                            return view.onApplyWindowInsets(windowInsets);
                        }
                    });
                }

                if (notchCompat != null) {
                    // init runs after any applyNotch above, and whenever a compat exists, even
                    // when the meta-data flag is off.
                    notchCompat.init(activity, this);
                }
            }

            // Set even below API 24, so the setup block runs at most once per mount.
            hasNotchCompatInited = true;
        }
    }

    @Override
    public void onActivityWindowFocusChanged(Activity activity, boolean hasFocus) {
        super.onActivityWindowFocusChanged(activity, hasFocus);

        // Only focus gain recomputes; losing focus changes nothing.
        if (hasFocus) {
            triggerSafeAreaInsetsChangeEvent();
        }
    }

    private boolean shouldApplyNotch(Activity activity) {
        try {
            ComponentName componentName = new ComponentName(activity, activity.getClass());
            ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
            if (activityInfo != null) {
                if (activityInfo.metaData != null) {
                    // Bundle.getBoolean gives false when the key is missing, and any failure, such
                    // as an activity that can't be resolved, also yields false.
                    return activityInfo.metaData.getBoolean("lilith.component.notch");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private Rect getSafeAreaInsetsAfterPie(Activity activity) {
        WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (windowInsets != null) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null) {
                // The rect carries the four safe-inset distances in pixels (left, top, right,
                // bottom), not a screen position.
                return new Rect(displayCutout.getSafeInsetLeft(),
                        displayCutout.getSafeInsetTop(),
                        displayCutout.getSafeInsetRight(),
                        displayCutout.getSafeInsetBottom());
            }
        }

        // An empty Rect means no cutout was reported or the view has no root insets yet.
        return new Rect();
    }

    private List<Rect> getNotchAreasAfterPie(Activity activity) {
        WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (windowInsets != null) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null) {
                return displayCutout.getBoundingRects();
            }
        }

        // Unlike the insets lookup, the fallback here is null rather than an empty list.
        return null;
    }

    private void applyNotchAfterPie(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // SHORT_EDGES lets window content extend into the cutout along the short edges of the
        // screen.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(lp);
    }

    private boolean hasActionBar(Activity activity) {
        return activity.getActionBar() != null;
    }

    private Rect getSafeAreaInsetsImpl() {
        Activity activity = getActivity();
        // Insets are reported only when FLAG_FULLSCREEN is set and there is no action bar;
        // otherwise, or with no activity, the result is an empty Rect.
        if (activity != null
                && (
                (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
                && !hasActionBar(activity)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Case choice: on API 30 with no compat the system path is used; on API 30 with a
                // compat whose shouldAbandonSystemApiAfterPie is true the compat answers; on API
                // 26 the compat answers if one exists, else the empty Rect is returned.
                if (notchCompat != null ? notchCompat.shouldAbandonSystemApiAfterPie() : false) {
                    return notchCompat.getSafeAreaInsets(activity);
                } else {
                    return getSafeAreaInsetsAfterPie(activity);
                }
            } else {
                if (notchCompat != null) {
                    return notchCompat.getSafeAreaInsets(activity);
                }
            }
        }

        return new Rect();
    }

    private List<Rect> getNotchAreasImpl() {
        Activity activity = getActivity();
        if (activity != null
                && (
                (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
                && !hasActionBar(activity)) {
            // Same case choice as getSafeAreaInsetsImpl, but with null as the fallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (notchCompat != null ? notchCompat.shouldAbandonSystemApiAfterPie() : false) {
                    return notchCompat.getNotchAreas(activity);
                } else {
                    return getNotchAreasAfterPie(activity);
                }
            } else {
                if (notchCompat != null) {
                    return notchCompat.getNotchAreas(activity);
                }
            }
        }

        return null;
    }

    private void triggerSafeAreaInsetsChangeEvent() {
        Rect rect = getSafeAreaInsetsImpl();
        List<Rect> rectList = getNotchAreasImpl();
        // Only the safe-area rect is compared: the first call always notifies because nothing is
        // stored, while a notch-area change with equal insets is neither stored nor reported.
        // Example: a first empty Rect is stored and sent, and a second empty Rect sends nothing.
        if (safeAreaInsets == null || !rect.equals(safeAreaInsets)) {
            safeAreaInsets = rect;
            notchAreas = rectList;

            List<NotchApi.NotchComponentListener> listeners = getListeners();
            if (listeners != null && !listeners.isEmpty()) {
                for (NotchApi.NotchComponentListener listener : listeners) {
                    listener.onSafeAreaInsetsChanged(safeAreaInsets, notchAreas);
                }
            }
        }
    }

    /**
     * Null until the first change event has run; the same holds for getNotchAreas.
     */
    public Rect getSafeAreaInsets() {
        return safeAreaInsets;
    }

    public List<Rect> getNotchAreas() {
        return notchAreas;
    }

    /**
     * Only actual orientation changes trigger a recompute; the other orientation callbacks are
     * left empty.
     */
    @Override
    public void onDeviceOrientationChanged(int deviceOrientation) {

    }

    @Override
    public void onConfigurationOrientationChanged(int configurationOrientation) {

    }

    @Override
    public void onRequestedOrientationChanged(int requestedOrientation) {

    }

    @Override
    public void onActualOrientationChanged(int actualOrientation) {
        triggerSafeAreaInsetsChangeEvent();
    }

    int getActualOrientation() {
        Components components = getComponents();
        // Returns -1 when no container is attached; otherwise the orientation component must be
        // registered, since getComponent does not check for a missing entry.
        return components != null ? components.getComponent(OrientationApi.API).getActualOrientation() : -1;
    }

    /**
     * One-time setup guard, and the compat chosen from Build.BRAND; the compat is not set below
     * API 24 or for an unmatched brand.
     */
    private boolean hasNotchCompatInited;
    private INotchCompat notchCompat;

    /**
     * Last reported insets and notch areas, replaced together only when the insets change.
     */
    private Rect safeAreaInsets;
    private List<Rect> notchAreas;

    /**
     * Vendor-specific cutout support: when shouldAbandonSystemApiAfterPie returns true, the compat
     * supplies insets and areas on API 28 or newer, and the window's cutout mode is left
     * unchanged.
     */
    interface INotchCompat {
        void init(Activity activity, NotchComponent notchComponent);

        void applyNotch(Activity activity);

        Rect getSafeAreaInsets(Activity activity);

        List<Rect> getNotchAreas(Activity activity);

        boolean shouldAbandonSystemApiAfterPie();
    }
}
