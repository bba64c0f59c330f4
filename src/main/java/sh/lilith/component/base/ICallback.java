/*
 * Hooks that an Activity forwards, one per event. Each hook is passed the Activity itself, so one
 * implementation can serve several activities.
 */
package sh.lilith.component.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The Activity calls these from its own lifecycle methods of the same names.
 */
public interface ICallback {
    void onActivityCreate(Activity activity, Bundle savedInstanceState);

    void onActivityDestroy(Activity activity);

    void onActivityConfigurationChanged(Activity activity, Configuration newConfig);

    /**
     * This carries the orientation value passed to setRequestedOrientation.
     */
    void onActivitySetRequestedOrientation(Activity activity, int requestedOrientation);

    void onActivityWindowFocusChanged(Activity activity, boolean hasFocus);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);
}
