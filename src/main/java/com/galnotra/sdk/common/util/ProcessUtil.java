/*
 * Ends the app. If an activity is given, it first finishes that activity's task stack, then it
 * kills the current process.
 */
package com.galnotra.sdk.common.util;

import android.app.Activity;

/**
 * 进程工具
 */
public final class ProcessUtil {

    private ProcessUtil() {
    }

    /**
     * 结束 activity 所在任务并退出进程
     */
    public static void exit(Activity activity) {
        if (activity != null) {
            activity.finishAffinity();
        }
        // killProcess targets this process's own pid, and System.exit follows as a second way to
        // stop.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
