/*
 * Tracks an activity's screen orientation and reports changes to registered listeners. On mount it
 * keeps a weak reference to the activity and works out whether the display's natural orientation
 * is portrait. It then computes two cached values and starts a sensor listener that re-derives
 * them. The device orientation comes from display or sensor rotation alone. The actual orientation
 * combines configuration orientation, display rotation and the orientations the requested
 * orientation permits. Configuration and requested-orientation events from the activity are
 * forwarded to listeners and then trigger the same recomputation, so onMount must run before the
 * getters hold meaningful values.
 */
package sh.lilith.component.orientation;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sh.lilith.component.base.Component;
import sh.lilith.component.base.Components;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_BEHIND;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;

/**
 * Listeners of this type receive requested, configuration, device and actual orientation changes.
 */
public class OrientationComponent extends Component<OrientationApi.OrientationComponentListener> {


    /**
     * Protected, so instances are created only by subclasses or code in the same package.
     */
    protected OrientationComponent() {

    }


    // -------------------------------------------------
    // 分解挂载
    // -------------------------------------------------

    @Override
    protected void onMount(Components components, Activity activity) {
        // Weak, so the component does not keep the activity alive. Every helper below reads the
        // activity through getActivity and falls back to UNDEFINED or UNSPECIFIED once it is gone,
        // so this must be set before the block that follows.
        activityReference = new WeakReference<>(activity);

        {
            // 设备
            isDefaultPortrait = getDeviceDefaultOrientation() == Configuration.ORIENTATION_PORTRAIT;
            // 当前控制方向
            actualOrientation = getActualOrientationImpl();
            // 兼容性 Rotation
            switch (actualOrientation) {
                // The SENSOR_* results mean the display's side is known but the exact orientation
                // is not permitted or did not match. They are folded to the plain constant so the
                // stored value starts as one of the four fixed orientations. isDefaultPortrait
                // must already be set here, because getActualOrientationImpl reads it.
                case SCREEN_ORIENTATION_SENSOR_LANDSCAPE: {
                    actualOrientation = SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                }
                case SCREEN_ORIENTATION_SENSOR_PORTRAIT: {
                    actualOrientation = SCREEN_ORIENTATION_PORTRAIT;
                    break;
                }
            }
            // 设备
            deviceOrientation = getDeviceOrientationImpl();
        }


        // SENSOR_DELAY_UI sets the sampling rate, and the callback below runs for each reading
        // until disable is called in onUnmount.
        mOrientationEventListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_UI) {

            @Override
            public void onOrientationChanged(final int orientation) {

                // The sensor angle snaps to a Surface rotation index only within 10 degrees of a
                // cardinal angle. For example, 355 or 5 gives 0, 85 gives 3 (ROTATION_270), 180
                // gives 2, and 265 gives 1 (ROTATION_90). An angle of 45, or ORIENTATION_UNKNOWN,
                // gives -1.
                boolean deviceChanged = false, actualChanged = false;
                // 更新方向
                {
                    // 转换
                    // 0/360
                    final int orientationImpl = orientation != OrientationEventListener.ORIENTATION_UNKNOWN ? (orientation > 350 || orientation < 10 ? 0 : (orientation > 80 && orientation < 100 ? 3 : (orientation > 170 && orientation < 190 ? 2 : (orientation > 260 && orientation < 280 ? 1 : -1)))) : -1;
                    // 是否更新设备方向
                    final int deviceOrientationImpl = orientationImpl >= 0 ? getDeviceOrientationImpl(orientationImpl) : -1;
                    // A -1 index falls between the snap windows and leaves deviceOrientation as it
                    // was, so a tilted device keeps its last reported orientation instead of
                    // flickering.
                    if (orientationImpl >= 0 && deviceOrientationImpl != deviceOrientation) {
                        deviceOrientation = deviceOrientationImpl;
                        deviceChanged = true;
                    }
                    // 实际方向
                    final int actualOrientationImpl = getActualOrientationImpl();
                    // Unlike updateOrientations, this path ignores SENSOR_* and UNSPECIFIED
                    // results rather than folding them. While the rotation does not match a
                    // permitted orientation, or the activity is gone, the last fixed value stays
                    // in place.
                    if (actualOrientationImpl != actualOrientation && actualOrientationImpl != SCREEN_ORIENTATION_SENSOR_LANDSCAPE && actualOrientationImpl != SCREEN_ORIENTATION_SENSOR_PORTRAIT && actualOrientationImpl != SCREEN_ORIENTATION_UNSPECIFIED) {
                        actualOrientation = actualOrientationImpl;
                        actualChanged = true;
                    }

                }
                // 通知方向变化
                if (actualChanged || deviceChanged) {
                    // 通知
                    final List<OrientationApi.OrientationComponentListener> listeners = getListeners();
                    // Each listener receives its device call before its actual call, and then the
                    // next listener is notified.
                    if (listeners != null && !listeners.isEmpty()) {
                        for (final OrientationApi.OrientationComponentListener listener : listeners) {
                            if (deviceChanged) {
                                listener.onDeviceOrientationChanged(deviceOrientation);
                            }
                            if (actualChanged) {
                                listener.onActualOrientationChanged(actualOrientation);
                            }
                        }
                    }
                }
            }
        };
        // No sensor callbacks arrive until this call, so the initial values come only from the
        // block above.
        mOrientationEventListener.enable();
    }

    @Override
    protected void onUnmount(Components components, Activity activity) {
        // After this, getActivity returns null and the helpers fall back to UNDEFINED or
        // UNSPECIFIED. The cached deviceOrientation and actualOrientation keep their last values.
        if (activityReference != null) {
            activityReference.clear();
        }
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
    }


    // -------------------------------------------------
    // 引用
    // -------------------------------------------------

    protected Activity getActivity() {
        // Null before onMount, after onUnmount, or once the activity has been garbage collected.
        return activityReference == null ? null : activityReference.get();
    }


    // -------------------------------------------------
    // Activity 事件
    // -------------------------------------------------


    @Override
    public void onActivityConfigurationChanged(Activity activity, Configuration newConfig) {
        // Listeners first get the raw Configuration orientation constant, such as
        // ORIENTATION_LANDSCAPE. updateOrientations may then send separate device and actual
        // callbacks if those cached values changed.
        super.onActivityConfigurationChanged(activity, newConfig);
        final List<OrientationApi.OrientationComponentListener> listeners = getListeners();
        if (listeners != null && !listeners.isEmpty()) {
            for (final OrientationApi.OrientationComponentListener listener : listeners) {
                listener.onConfigurationOrientationChanged(newConfig.orientation);
            }
        }
        // 更新方向
        updateOrientations();
    }

    @Override
    public void onActivitySetRequestedOrientation(Activity activity, int requestedOrientation) {
        // The requested value is passed through as given. Recomputing afterwards matters because
        // getOrientationUsable reads the activity's requested orientation to decide the actual
        // orientation.
        super.onActivitySetRequestedOrientation(activity, requestedOrientation);
        final List<OrientationApi.OrientationComponentListener> listeners = getListeners();
        if (listeners != null && !listeners.isEmpty()) {
            for (final OrientationApi.OrientationComponentListener listener : listeners) {
                listener.onRequestedOrientationChanged(requestedOrientation);
            }
        }
        // 更新方向
        updateOrientations();
    }

    // 获取系统设备默认方向
    private int getDeviceDefaultOrientation() {
        Activity activity = getActivity();
        if (activity != null) {
            int configurationOrientation = getConfigurationOrientation();
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            // The natural orientation is landscape when an unrotated display (0 or 180) shows
            // landscape, or a quarter-turned display (90 or 270) shows portrait. For example, a
            // rotation of 90 with a portrait configuration means a natural landscape device. Any
            // other combination, including an UNDEFINED or SQUARE configuration, counts as natural
            // portrait.
            if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                    configurationOrientation == Configuration.ORIENTATION_LANDSCAPE) ||
                    ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                            configurationOrientation == Configuration.ORIENTATION_PORTRAIT)) {
                return Configuration.ORIENTATION_LANDSCAPE;
            } else {
                return Configuration.ORIENTATION_PORTRAIT;
            }
        }
        // Only reached without an activity, and onMount would then set isDefaultPortrait to false.
        return Configuration.ORIENTATION_UNDEFINED;
    }


    // -------------------------------------------------
    // 屏幕方向 获取配置方向与请求方向
    // -------------------------------------------------


    public int getConfigurationOrientation() {
        final Activity activity = getActivity();
        // Returns a Configuration.ORIENTATION_* value, not an ActivityInfo SCREEN_ORIENTATION_*
        // constant as the other getters do.
        return activity != null ? activity.getResources().getConfiguration().orientation : Configuration.ORIENTATION_UNDEFINED;
    }

    public int getRequestedOrientation() {
        final Activity activity = getActivity();
        // Without an activity this reports UNSPECIFIED, the same value as an activity that set no
        // request.
        return activity != null ? activity.getRequestedOrientation() : SCREEN_ORIENTATION_UNSPECIFIED;
    }


    // -------------------------------------------------
    // 屏幕方向 获取设备方向
    // -------------------------------------------------


    // 获取转屏类型
    private int getDeviceOrientationImpl() {
        final Activity activity = getActivity();
        // Uses the current display rotation, so the value follows the screen as it is drawn, not
        // the sensor angle.
        return activity != null ? getDeviceOrientationImpl(((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) : SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * Maps a Surface rotation to an orientation relative to the natural orientation. On a
     * natural-portrait device, ROTATION_90 gives LANDSCAPE. On a natural-landscape device,
     * ROTATION_0 gives LANDSCAPE and ROTATION_270 gives PORTRAIT. An out-of-range value, or no
     * activity, gives UNSPECIFIED.
     */
    private int getDeviceOrientationImpl(int rotation) {
        if (getActivity() != null) {
            if (rotation == Surface.ROTATION_0 && isDefaultPortrait ||
                    rotation == Surface.ROTATION_270 && !isDefaultPortrait) {
                return SCREEN_ORIENTATION_PORTRAIT;
            } else if (rotation == Surface.ROTATION_180 && isDefaultPortrait ||
                    rotation == Surface.ROTATION_90 && !isDefaultPortrait) {
                return SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            } else if (rotation == Surface.ROTATION_90 && isDefaultPortrait ||
                    rotation == Surface.ROTATION_0 && !isDefaultPortrait) {
                return SCREEN_ORIENTATION_LANDSCAPE;
            } else if (rotation == Surface.ROTATION_270 && isDefaultPortrait ||
                    rotation == Surface.ROTATION_180 && !isDefaultPortrait) {
                return SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        }
        return SCREEN_ORIENTATION_UNSPECIFIED;
    }

    // -------------------------------------------------
    //  静态方法 返回四个方向的可用情况
    // -------------------------------------------------

    public int getDeviceOrientation() {
        // A cached value, UNSPECIFIED until onMount and afterwards updated by the sensor callback
        // and by activity events.
        return deviceOrientation;
    }

    /**
     * Every branch puts all four keys, so the unboxing get calls in getActualOrientationImpl never
     * receive null. Any requested value not listed, such as a locked orientation, marks all four
     * as unusable, which makes getActualOrientationImpl return a SENSOR_* value.
     */
    private static Map<Integer, Boolean> getOrientationUsable(Activity activity) {
        final Map<Integer, Boolean> orientationUsable = new HashMap<>();
        switch (activity.getRequestedOrientation()) {
            // These requests place no fixed orientation, so all four count as usable.
            case SCREEN_ORIENTATION_UNSPECIFIED:
            case SCREEN_ORIENTATION_BEHIND:
            case SCREEN_ORIENTATION_NOSENSOR:
            case SCREEN_ORIENTATION_FULL_SENSOR:
            case SCREEN_ORIENTATION_FULL_USER: {
                orientationUsable.put(SCREEN_ORIENTATION_PORTRAIT, true);
                orientationUsable.put(SCREEN_ORIENTATION_REVERSE_PORTRAIT, true);
                orientationUsable.put(SCREEN_ORIENTATION_LANDSCAPE, true);
                orientationUsable.put(SCREEN_ORIENTATION_REVERSE_LANDSCAPE, true);
                break;
            }
            case SCREEN_ORIENTATION_LANDSCAPE: {
                orientationUsable.put(SCREEN_ORIENTATION_PORTRAIT, false);
                orientationUsable.put(SCREEN_ORIENTATION_REVERSE_PORTRAIT, false);
                orientationUsable.put(SCREEN_ORIENTATION_LANDSCAPE, true);
                orientationUsable.put(SCREEN_ORIENTATION_REVERSE_LANDSCAPE, false);
                break;
            }
            case SCREEN_ORIENTATION_REVERSE_LANDSCAPE: {
                orientationUsable.put(SCREEN_ORIENTATION_PORTRAIT, false);
                orientationUsable.put(SCREEN_ORIENTATION_REVERSE_PORTRAIT, false);
                orientationUsable.put(SCREEN_ORIENTATION_LANDSCAPE, false);
                orientationUsable.put(SCREEN_ORIENTATION_REVERSE_LANDSCAPE, true);
                break;
            }
            case SCREEN_ORIENTATION_PORTRAIT: {
                orientationUsable.put(SCREEN_ORIENTATION_PORTRAIT, true);
                orientationUsable.put(SCREEN_ORIENTATION_REVERSE_PORTRAIT, false);
                orientationUsable.put(SCREEN_ORIENTATION_LANDSCAPE, false);
                orientationUsable.put(SCREEN_ORIENTATION_REVERSE_LANDSCAPE, false);
                break;
            }
            case SCREEN_ORIENTATION_REVERSE_PORTRAIT: {
                orientationUsable.put(SCREEN_ORIENTATION_PORTRAIT, false);
                orientationUsable.put(SCREEN_ORIENTATION_REVERSE_PORTRAIT, true);
                orientationUsable.put(SCREEN_ORIENTATION_LANDSCAPE, false);
                orientationUsable.put(SCREEN_ORIENTATION_REVERSE_LANDSCAPE, false);
                break;
            }
            // Sensor- or user-driven landscape allows both landscape directions and neither
            // portrait.
            case SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case SCREEN_ORIENTATION_USER_LANDSCAPE: {
                orientationUsable.put(SCREEN_ORIENTATION_PORTRAIT, false);
                orientationUsable.put(SCREEN_ORIENTATION_REVERSE_PORTRAIT, false);
                orientationUsable.put(SCREEN_ORIENTATION_LANDSCAPE, true);
                orientationUsable.put(SCREEN_ORIENTATION_REVERSE_LANDSCAPE, true);
                break;
            }
            case SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case SCREEN_ORIENTATION_USER_PORTRAIT: {
                orientationUsable.put(SCREEN_ORIENTATION_PORTRAIT, true);
                orientationUsable.put(SCREEN_ORIENTATION_REVERSE_PORTRAIT, true);
                orientationUsable.put(SCREEN_ORIENTATION_LANDSCAPE, false);
                orientationUsable.put(SCREEN_ORIENTATION_REVERSE_LANDSCAPE, false);
                break;
            }
            // These modes allow every orientation except reverse portrait.
            case SCREEN_ORIENTATION_USER:
            case SCREEN_ORIENTATION_SENSOR: {
                orientationUsable.put(SCREEN_ORIENTATION_PORTRAIT, true);
                orientationUsable.put(SCREEN_ORIENTATION_REVERSE_PORTRAIT, false);
                orientationUsable.put(SCREEN_ORIENTATION_LANDSCAPE, true);
                orientationUsable.put(SCREEN_ORIENTATION_REVERSE_LANDSCAPE, true);
                break;
            }
            default: {
                orientationUsable.put(SCREEN_ORIENTATION_PORTRAIT, false);
                orientationUsable.put(SCREEN_ORIENTATION_REVERSE_PORTRAIT, false);
                orientationUsable.put(SCREEN_ORIENTATION_LANDSCAPE, false);
                orientationUsable.put(SCREEN_ORIENTATION_REVERSE_LANDSCAPE, false);
                break;
            }
        }
        return orientationUsable;
    }

    /**
     * Returns a fixed orientation only when the display rotation agrees with the configuration's
     * side and that orientation is usable. Otherwise it returns SENSOR_PORTRAIT or
     * SENSOR_LANDSCAPE to mean only the side is known. For example, a natural-portrait device
     * requesting PORTRAIT at ROTATION_180 with a portrait configuration returns SENSOR_PORTRAIT,
     * because reverse portrait is unusable.
     */
    private int getActualOrientationImpl() {
        final Activity activity = getActivity();
        if (activity != null) {
            // 临时检测
            final Map<Integer, Boolean> orientationUsable = getOrientationUsable(activity);
            final int orientation = getConfigurationOrientation();
            final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

            // 检测
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (((rotation == Surface.ROTATION_0 && isDefaultPortrait) || (rotation == Surface.ROTATION_270 && !isDefaultPortrait)) && orientationUsable.get(SCREEN_ORIENTATION_PORTRAIT)) {
                    return SCREEN_ORIENTATION_PORTRAIT;
                } else if (((rotation == Surface.ROTATION_180 && isDefaultPortrait) || (rotation == Surface.ROTATION_90 && !isDefaultPortrait)) && orientationUsable.get(SCREEN_ORIENTATION_REVERSE_PORTRAIT)) {
                    return SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                } else {
                    return SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                }
            } else {
                // Any configuration other than ORIENTATION_PORTRAIT, including UNDEFINED and
                // SQUARE, is handled as landscape.
                if (((rotation == Surface.ROTATION_90 && isDefaultPortrait) || (rotation == Surface.ROTATION_0 && !isDefaultPortrait)) && orientationUsable.get(SCREEN_ORIENTATION_LANDSCAPE)) {
                    return SCREEN_ORIENTATION_LANDSCAPE;
                } else if (((rotation == Surface.ROTATION_270 && isDefaultPortrait) || (rotation == Surface.ROTATION_180 && !isDefaultPortrait)) && orientationUsable.get(SCREEN_ORIENTATION_REVERSE_LANDSCAPE)) {
                    return SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else {
                    return SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                }
            }
        }
        return SCREEN_ORIENTATION_UNSPECIFIED;
    }

    public int getActualOrientation() {
        // A cached value, and the orientation passed to onActualOrientationChanged.
        return actualOrientation;
    }


    // -------------------------------------------------
    // 最终更新方向
    // -------------------------------------------------

    private void updateOrientations() {
        // 设备和系统更改
        boolean deviceChanged = false, actualChanged = false;
        // 当前旋转方向
        {
            // Unlike the sensor callback, this reads the display's own rotation, so it reflects a
            // rotation the system has already applied.
            final int deviceOrientationImpl = getDeviceOrientationImpl();
            if (deviceOrientationImpl != deviceOrientation) {
                deviceOrientation = deviceOrientationImpl;
                deviceChanged = true;
            }
            // 当前实际方向
            final int actualOrientationImpl = getActualOrientationImpl();
            // SENSOR_* results are folded to the plain constants as in onMount. UNSPECIFIED,
            // returned when there is no activity, is stored as is, unlike in the sensor path.
            final int actualOrientationImpl2 = actualOrientationImpl == SCREEN_ORIENTATION_SENSOR_PORTRAIT ? SCREEN_ORIENTATION_PORTRAIT : actualOrientationImpl == SCREEN_ORIENTATION_SENSOR_LANDSCAPE ? SCREEN_ORIENTATION_LANDSCAPE : actualOrientationImpl;
            if (actualOrientationImpl2 != actualOrientation) {
                actualOrientation = actualOrientationImpl2;
                actualChanged = true;
            }
        }
        // 通知
        if (deviceChanged || actualChanged) {

            // 通知
            List<OrientationApi.OrientationComponentListener> listeners = getListeners();
            if (listeners != null && !listeners.isEmpty()) {
                for (OrientationApi.OrientationComponentListener listener : listeners) {
                    if (deviceChanged) {
                        listener.onDeviceOrientationChanged(deviceOrientation);
                    }
                    if (actualChanged) {
                        listener.onActualOrientationChanged(actualOrientation);
                    }
                }
            }
        }
    }


    /**
     * Holds one of the four fixed SCREEN_ORIENTATION_* constants, or UNSPECIFIED.
     */
    private int deviceOrientation = SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * Created in onMount; null before that, which onUnmount checks for.
     */
    private OrientationEventListener mOrientationEventListener;
    /**
     * Null before the first mount. onUnmount clears it rather than setting it to null.
     */
    private WeakReference<Activity> activityReference;
    // 当前是否为默认竖屏
    private boolean isDefaultPortrait = true;
    // 当前控制方向
    private int actualOrientation = SCREEN_ORIENTATION_UNSPECIFIED;
}
