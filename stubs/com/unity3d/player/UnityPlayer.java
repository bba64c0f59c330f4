// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer): only the members the game shell uses.
// Loading it loads the game's native library (libigame, stubs/native), which receives what the engine would.
package com.unity3d.player;

import android.view.KeyEvent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class UnityPlayer {
    private static final String LIBRARY = "igame";

    static {
        try {
            System.loadLibrary(LIBRARY);
        } catch (UnsatisfiedLinkError e) {
            loadCopy(e);
        }
    }

    /**
     * A native library binds to one class loader only. When another loader of this JVM (a second
     * Robolectric sandbox) holds it already, this loader gets its own copy of the file.
     */
    private static void loadCopy(UnsatisfiedLinkError cause) {
        String name = System.mapLibraryName(LIBRARY);
        for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
            File lib = new File(dir, name);
            if (dir.isEmpty() || !lib.isFile()) {
                continue;
            }
            try {
                File copy = File.createTempFile("lib" + LIBRARY, ".so");
                copy.deleteOnExit();
                Files.copy(lib.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.load(copy.getAbsolutePath());
                return;
            } catch (IOException e) {
                cause.addSuppressed(e);
            }
        }
        throw cause;
    }

    /** Hands a key event to the engine; true when the engine took it. */
    public boolean injectEvent(KeyEvent event) {
        return nativeInjectEvent(event.getAction(), event.getKeyCode());
    }

    /** Calls method {@code methodName} of the game object {@code gameObject} with one string argument. */
    public static native void UnitySendMessage(String gameObject, String methodName, String arg);

    private static native boolean nativeInjectEvent(int action, int keyCode);
}
