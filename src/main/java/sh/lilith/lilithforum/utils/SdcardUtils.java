package sh.lilith.lilithforum.utils;

import android.content.Context;

import java.io.File;

/**
 * Paths for the forum's temporary files.
 */
public class SdcardUtils {

    /**
     * A new file name in the app's external cache (internal cache when there is no external
     * storage), under "forum_images".
     */
    public static String createTmpImageFilePath(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, "forum_images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "tmp_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }
}
