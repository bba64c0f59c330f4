package com.seltavo.util;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Measures elapsed milliseconds between enter(tag) and leave(tag), across threads.
 */
public class TimeMeasurer {
    private static final String TAG = TimeMeasurer.class.getSimpleName();
    private static final Map<String, Long> sStarts = new ConcurrentHashMap<>();

    public static void enter(String tag) {
        sStarts.put(tag, System.nanoTime());
    }

    public static long leave(String tag) {
        return leave(tag, false);
    }

    /**
     * Ends the measure of tag and returns its milliseconds; 0 when tag was not entered or has
     * already been left.
     * @param print also log the elapsed time
     */
    public static long leave(String tag, boolean print) {
        Long start = sStarts.remove(tag);
        if (start == null) {
            return 0;
        }
        long elapsed = (System.nanoTime() - start) / 1000000L;
        if (print) {
            Log.d(TAG, tag + " : " + elapsed + " ms");
        }
        return elapsed;
    }
}
