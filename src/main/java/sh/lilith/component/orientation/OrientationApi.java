package sh.lilith.component.orientation;

import sh.lilith.component.base.ComponentListener;

/**
 * Register with Components.Builder.withComponent(OrientationApi.API, listener). The int values
 * are ActivityInfo.SCREEN_ORIENTATION_* constants, except onConfigurationOrientationChanged, which
 * gets Configuration.ORIENTATION_*.
 */
public interface OrientationApi {
    Class<OrientationComponent> API = OrientationComponent.class;

    interface OrientationComponentListener extends ComponentListener {
        void onDeviceOrientationChanged(int deviceOrientation);

        void onConfigurationOrientationChanged(int configurationOrientation);

        void onRequestedOrientationChanged(int requestedOrientation);

        void onActualOrientationChanged(int actualOrientation);
    }
}
