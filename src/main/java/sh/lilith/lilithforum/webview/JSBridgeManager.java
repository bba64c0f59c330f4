package sh.lilith.lilithforum.webview;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers which page callback answers a pending action (for example "SHARE_POST"), until the
 * answer arrives.
 */
public class JSBridgeManager {
    private static final JSBridgeManager sInstance = new JSBridgeManager();
    private final Map<String, String> mFuncs = new HashMap<>();

    public static JSBridgeManager getInstance() {
        return sInstance;
    }

    public synchronized void putFunc(String key, String func) {
        mFuncs.put(key, func);
    }

    /**
     * Returns and forgets the callback name; null when none is pending.
     */
    public synchronized String takeFunc(String key) {
        return mFuncs.remove(key);
    }
}
