package sh.lilith.component.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.List;

/**
 * One component per class inside a Components. It is created by reflection through its no-arg
 * constructor, mounted once, and unmounted when the Activity is destroyed. Its listeners are the
 * ones registered for its class in the owning Components.
 */
public abstract class Component<T extends ComponentListener> {

    private Components components;

    protected Component() {

    }

    void mount(Components components, Activity activity) {
        this.components = components;
        onMount(components, activity);
    }

    protected abstract void onMount(Components components, Activity activity);

    protected abstract void onUnmount(Components components, Activity activity);

    protected Components getComponents() {
        return components;
    }

    /**
     * A copy of the listeners registered for this component's class, or null when not mounted.
     */
    @SuppressWarnings("unchecked")
    protected List<T> getListeners() {
        return components != null ? components.getComponentListeners((Class<Component<T>>) (Class<?>) getClass()) : null;
    }

    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {

    }

    public void onActivityDestroy(Activity activity) {
        // The component ends with its Activity.
        if (components != null) {
            onUnmount(components, activity);
        }
    }

    public void onActivityConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    public void onActivitySetRequestedOrientation(Activity activity, int requestedOrientation) {

    }

    public void onActivityWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {

    }
}
