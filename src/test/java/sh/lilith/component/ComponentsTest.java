/*
 * A Robolectric test that builds an activity owning a Components with a notch component and an
 * orientation component, and passes each of the activity's lifecycle calls on to it. The listeners
 * write one text line per callback into a shared list, and the test compares that list with what
 * it expects after each step. Gaining window focus triggers one insets report. Moving to
 * landscape, with the display at rotation 90, triggers config, device and actual reports in that
 * order. Destroying the activity lowers the orientation component's listener count from two to
 * one.
 */
package sh.lilith.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sh.lilith.component.base.Components;
import sh.lilith.component.notch.NotchApi;
import sh.lilith.component.notch.NotchComponent;
import sh.lilith.component.orientation.OrientationApi;
import sh.lilith.component.orientation.OrientationComponent;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    /**
     * Static, because Robolectric creates HostActivity itself and its anonymous listeners have no
     * other place to record into. It outlives each activity, so the test clears it before each
     * step.
     */
    static final List<String> events = new ArrayList<>();

    /** An activity that owns Components and hands it its lifecycle calls, as the code expects. */
    public static class HostActivity extends Activity {
        /**
         * Set in onCreate. The test reads it after setup() to query the components directly.
         */
        Components components;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            components = new Components.Builder(this)
                    .withComponent(NotchComponent.class, new NotchApi.NotchComponentListener() {
                        @Override
                        public Set<String> getDisabledBrands() {
                            return null;
                        }

                        @Override
                        public void onSafeAreaInsetsChanged(Rect safeAreaInsets, List<Rect> notchAreas) {
                            // Rect.toShortString gives "[left,top][right,bottom]", so insets that
                            // are all zero appear as "[0,0][0,0]".
                            events.add("insets " + safeAreaInsets.toShortString());
                        }
                    })
                    .withComponent(OrientationApi.API, new OrientationApi.OrientationComponentListener() {
                        @Override
                        public void onDeviceOrientationChanged(int deviceOrientation) {
                            events.add("device " + deviceOrientation);
                        }

                        @Override
                        public void onConfigurationOrientationChanged(int configurationOrientation) {
                            events.add("config " + configurationOrientation);
                        }

                        @Override
                        public void onRequestedOrientationChanged(int requestedOrientation) {
                            events.add("requested " + requestedOrientation);
                        }

                        @Override
                        public void onActualOrientationChanged(int actualOrientation) {
                            events.add("actual " + actualOrientation);
                        }
                    })
                    .build();
            // Called only after build(), so both components and their listeners already exist when
            // the create call arrives.
            components.onActivityCreate(this, savedInstanceState);
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            components.onActivityWindowFocusChanged(this, hasFocus);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            components.onActivityConfigurationChanged(this, newConfig);
        }

        @Override
        protected void onDestroy() {
            // Components hears of the destroy before the activity's own teardown in
            // super.onDestroy.
            components.onActivityDestroy(this);
            super.onDestroy();
        }
    }

    @Test
    public void componentsFollowTheActivityAndReportOrientation() {
        // The list is static, so entries left by an earlier run would otherwise stay in it.
        events.clear();
        // setup() drives create, start, resume and visible but gives no window focus. The equality
        // check after the focus change shows that no event was recorded during setup.
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        Components components = activity.components;
        assertTrue(components.hasComponent(NotchComponent.class));
        // Robolectric's default configuration is portrait, so the actual orientation starts as
        // SCREEN_ORIENTATION_PORTRAIT.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, components.getComponent(OrientationComponent.class).getActualOrientation());

        controller.windowFocusChanged(true);
        // The focus change alone produces the single insets report. With no notch on the simulated
        // display, every edge is zero.
        assertEquals(List.of("insets [0,0][0,0]"), events);

        events.clear();
        // "+land" adds the landscape qualifier to the current configuration, so
        // getResources().getConfiguration() now reports ORIENTATION_LANDSCAPE.
        RuntimeEnvironment.setQualifiers("+land");
        // Rotation 90 on the default display is what makes the device and actual orientations come
        // out as landscape.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // The test delivers the change itself, passing the updated configuration straight to the
        // activity's handler. No "requested" event is expected, because setRequestedOrientation is
        // never called.
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        assertEquals(List.of("config " + Configuration.ORIENTATION_LANDSCAPE,
                "device " + ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                "actual " + ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE), events);

        // On destroy the notch component unmounts and stops listening to the orientation one.
        assertEquals(2, components.getComponentListeners(OrientationApi.API).size());
        // destroy() runs onDestroy, which forwards the call to components.onActivityDestroy.
        controller.destroy();
        assertEquals(1, components.getComponentListeners(OrientationApi.API).size());
    }
}
