/*
 * Pushes the latest download progress into the notification activity on a single scheduled
 * background thread, using only static state. Callers store values with setProgress and must call
 * setActivity before beginSyncProgress, because the task dereferences the activity. The first tick
 * posts an empty 0% notification, which sets the activity's remote views; later ticks send the
 * stored progress, and reaching completion ends the sync. Pausing cancels only the scheduled task,
 * while ending shuts down the executor, so the next begin creates a new one.
 */
package com.solravik.igame;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DownloadingProgressSyncer {

    private static float progress = 0;
    private static float speed = 0;
    private static DownloadingNotificationActivity currentActivity = null;
    private static ScheduledExecutorService executor = null;
    private static ScheduledFuture<?> future = null;
    /**
     * Guards begin, pause and end, so repeated calls in the same state do nothing.
     */
    private static boolean started = false;
    public static boolean isDownloading = false;
    public static void setProgress(float process,float download_speed)
    {
       speed = download_speed;
        progress = process;
    }

    public static void setActivity(DownloadingNotificationActivity activity)
    {
        currentActivity = activity;
    }

    public static void beginSyncProgress()
    {
        if (started) {
            return;
        }
        TimerTask beeperTask = new TimerTask();
        if (executor == null || executor.isShutdown()) {
            executor =  Executors.newScheduledThreadPool(1);
        }
        // The first tick runs after 1000 ms, then every 500 ms at a fixed rate.
        future = executor.scheduleAtFixedRate(beeperTask, 1000, 500, TimeUnit.MILLISECONDS);
        started = true;
    }

    public static void pauseSyncProgress() {
        if (!started) {
            return;
        }
        // cancel(true) interrupts a running tick, but the executor stays alive, so the next begin
        // reuses it.
        future.cancel(true);
        started = false;
    }

    public static void endSyncProgress() {
        if (!started) {
            return;
        }
        // shutdown lets a running tick finish, and periodic tasks do not run again afterward;
        // beginSyncProgress later sees isShutdown and creates a new pool.
        executor.shutdown();
        started = false;
    }
    /**
     * Returns early when no executor exists, so a second call after removal does nothing.
     */
    public static void removeNotification()
    {
        if (executor == null) {
            return;
        }
        endSyncProgress();
        ClearNotify();
        // Needed because endSyncProgress returns early when the sync is only paused, which would
        // otherwise leave the executor running.
        executor.shutdown();
        executor = null;
    }
    public static void ClearNotify()
    {
        if(currentActivity!=null)
        {
            currentActivity.removeCustomNotification();
        }
    }

    /**
     * Each tick runs on the executor thread.
     */
    public static class TimerTask implements Runnable {
        @Override
        public void run() {
            if(currentActivity.currentRemoteViews == null)
            {
                // Bootstraps the notification so that currentRemoteViews becomes non-null before
                // real progress is sent.
                currentActivity.sendCustomNotification("",0);
                return;
            }

            if(currentActivity.updateDownloadingProcess(progress,speed))
            {
                // Called from inside the executor's own task; shutdown does not interrupt the
                // current run, so the tick returns normally.
                endSyncProgress();
            }
        }
    }
    public static  boolean isDownloading() { return isDownloading;}
}
