/*
 * Holds one instance per component class for an activity and forwards activity lifecycle events to
 * each of them. Builder collects listeners per class, ignoring null arguments and duplicates, and
 * build hands that map to the private constructor, which registers every class in it. Registration
 * creates the component through its no-argument constructor and stores it in a ComponentHolder
 * before mounting it with this container and the activity. Listeners are added only after that.
 * The activity is held through a WeakReference, and the on* callbacks forward to every registered
 * component.
 */
package sh.lilith.component.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Components implements ICallback {
    public static class Builder {

        private final Activity activity;
        /**
         * Listeners per component class in insertion order; duplicates are skipped with
         * List.contains, so equality follows the listener's equals.
         */
        private final Map<Class, List<ComponentListener>> registeredComponents;

        public Builder(Activity activity) {
            this.activity = activity;
            this.registeredComponents = new HashMap<>();
        }

        public <T extends ComponentListener, S extends Component<T>> Builder withComponent(Class<S> componentClass, T l) {
            if (componentClass != null && l != null) {
                if (!registeredComponents.containsKey(componentClass)) {
                    registeredComponents.put(componentClass, new ArrayList<ComponentListener>());
                }

                List<ComponentListener> componentListeners = registeredComponents.get(componentClass);
                if (!componentListeners.contains(l)) {
                    componentListeners.add(l);
                }
            }

            return this;
        }

        public Components build() {
            return new Components(activity, registeredComponents);
        }
    }

    private final WeakReference<Activity> activityWeakReference;
    /**
     * One holder per component class, keyed by the class object; a class appears here only once
     * its component was constructed, and entries whose mount threw are removed again.
     */
    private final Map<Class, ComponentHolder> registeredComponents;

    private Activity getActivity() {
        return activityWeakReference == null ? null : activityWeakReference.get();
    }

    public <T extends ComponentListener, S extends Component<T>> void registerComponent(Class<S> componentClass, T l) {
        if (componentClass == null || l == null) {
            return ;
        }

        try {
            // The holder is put into the map before mount, so a component that registers
            // components while mounting finds its own class already present, and no second
            // instance is created.
            if (!registeredComponents.containsKey(componentClass)) {
                ComponentHolder<T, S> holder = new ComponentHolder<T, S>(componentClass);
                registeredComponents.put(componentClass, holder);

                holder.component.mount(this, getActivity());
            }

            ComponentHolder<T, S> holder = (ComponentHolder<T, S>) registeredComponents.get(componentClass);
            List<T> componentListeners = holder.componentListeners;
            if (!componentListeners.contains(l)) {
                componentListeners.add(l);
            }
        } catch (Exception e) {
            // A failed construction or mount drops the holder, so hasComponent reports false and a
            // later call starts from scratch; the listener is not added.
            registeredComponents.remove(componentClass);
            e.printStackTrace();
        }
    }

    /**
     * Same as the single-listener overload, but adds each list item not already present; an empty
     * list still creates and mounts the component.
     */
    public <T extends ComponentListener, S extends Component<T>> void registerComponent(Class<S> componentClass, List<T> l) {
        if (componentClass == null || l == null) {
            return;
        }

        try {
            if (!registeredComponents.containsKey(componentClass)) {
                ComponentHolder<T, S> holder = new ComponentHolder<T, S>(componentClass);
                registeredComponents.put(componentClass, holder);

                holder.component.mount(this, getActivity());
            }

            ComponentHolder<T, S> holder = (ComponentHolder<T, S>) registeredComponents.get(componentClass);
            List<T> componentListeners = holder.componentListeners;
            for (T item : l) {
                if (!componentListeners.contains(item)) {
                    componentListeners.add(item);
                }
            }
        } catch (Exception e) {
            registeredComponents.remove(componentClass);
            e.printStackTrace();
        }
    }

    /**
     * Only detaches the listener: the component stays mounted and registered even after its last
     * listener is removed, and a null listener or an unknown class does nothing.
     */
    public <T extends ComponentListener, S extends Component<T>> void unregisterComponent(Class<S> componentClass, T l) {
        if (componentClass == null) {
            return ;
        }

        if (registeredComponents.containsKey(componentClass)) {
            ComponentHolder<T, S> holder = (ComponentHolder<T, S>) registeredComponents.get(componentClass);
            if (l != null) {
                List<T> componentListeners = holder.componentListeners;
                componentListeners.remove(l);
            }
        }
    }

    public boolean hasComponent(Class<? extends Component> componentClass) {
        if (componentClass != null) {
            return registeredComponents.containsKey(componentClass);
        }

        return false;
    }

    /**
     * Precondition: the class must already be registered (see hasComponent), because the holder
     * taken from the map is dereferenced without a null check; a null class returns null.
     */
    public <S extends Component> S getComponent(Class<S> componentClass) {
        if (componentClass != null) {
            return (S) registeredComponents.get(componentClass).component;
        }

        return null;
    }

    /**
     * Returns a new list, so the caller can change or iterate it without touching the stored
     * listeners; the same registration precondition as getComponent applies.
     */
    public <T extends ComponentListener, S extends Component<T>> List<T> getComponentListeners(Class<S> componentClass) {
        if (componentClass != null) {
            return new ArrayList<T>(((ComponentHolder<T, S>) registeredComponents.get(componentClass)).componentListeners);
        }

        return null;
    }

    private Components(Activity activity, Map<Class, List<ComponentListener>> registeredComponents) {
        // Weakly held, so the container alone does not keep the activity reachable; once it is
        // collected, getActivity returns null and later registrations mount with null.
        activityWeakReference = new WeakReference<Activity>(activity);
        this.registeredComponents = new HashMap<Class, ComponentHolder>();

        // Classes are registered in the builder map's HashMap iteration order, so mounting order
        // need not match the order of withComponent calls.
        if (registeredComponents != null && !registeredComponents.isEmpty()) {
            for (Map.Entry<Class, List<ComponentListener>> item : registeredComponents.entrySet()) {
                registerComponent(item.getKey(), item.getValue());
            }
        }
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        // Every lifecycle callback reaches the components in HashMap value order, not registration
        // order.
        for (ComponentHolder holder : registeredComponents.values()) {
            holder.component.onActivityCreate(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        for (ComponentHolder holder : registeredComponents.values()) {
            holder.component.onActivityDestroy(activity);
        }
    }

    @Override
    public void onActivityConfigurationChanged(Activity activity, Configuration newConfig) {
        for (ComponentHolder holder : registeredComponents.values()) {
            holder.component.onActivityConfigurationChanged(activity, newConfig);
        }
    }

    @Override
    public void onActivitySetRequestedOrientation(Activity activity, int requestedOrientation) {
        for (ComponentHolder holder : registeredComponents.values()) {
            holder.component.onActivitySetRequestedOrientation(activity, requestedOrientation);
        }
    }

    @Override
    public void onActivityWindowFocusChanged(Activity activity, boolean hasFocus) {
        for (ComponentHolder holder : registeredComponents.values()) {
            holder.component.onActivityWindowFocusChanged(activity, hasFocus);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        for (ComponentHolder holder : registeredComponents.values()) {
            holder.component.onActivityResult(activity, requestCode, resultCode, intent);
        }
    }

    private static class ComponentHolder<T extends ComponentListener, S extends Component<T>> {

        public S component;
        public List<T> componentListeners;

        /**
         * getDeclaredConstructor with setAccessible lets a component keep a non-public no-argument
         * constructor; a class without one throws NoSuchMethodException, which registerComponent
         * catches.
         */
        public ComponentHolder(Class<S> componentClass) throws Exception {
            Constructor<S> constructor = componentClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            component = constructor.newInstance();

            componentListeners = new ArrayList<T>();
        }
    }
}
