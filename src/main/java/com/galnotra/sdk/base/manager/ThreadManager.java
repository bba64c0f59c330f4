/*
 * Hands out lazily created background threads and pools from one shared instance, plus two
 * process-wide static objects. Each getter creates its HandlerThread or executor on first use
 * under the instance lock; Handler getters wrap a new Handler around the thread's looper on every
 * call. The two instance pools push tasks they cannot take onto a backup HandlerThread, while the
 * pool from getExecutor waits for queue space instead. onDestroy quits the threads, shuts down the
 * pools and scheduler, and sets a flag that stops the backup fallback; onCreate only clears that
 * flag.
 */
package com.galnotra.sdk.base.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.galnotra.sdk.base.LifeCycleInterface;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@Deprecated
public class ThreadManager implements LifeCycleInterface {
    private static final int SUB_THREAD = 0;
    private static final int TIMER_THREAD = 1;
    private static final int HTTP_THREAD = 2;
    private static final int PROTO_THREAD = 3;
    private static final int BACKUP_THREAD = 4;
    private static final String TAG = "ThreadManager";
    /**
     * Maps thread ids to names; each HandlerThread below is created with the name mapped to its
     * id.
     */
    private static final Map<Integer, String> THREAD_MAP  = new HashMap<>();
    private HandlerThread mSubThread;
    private HandlerThread mTimerThread;
    private HandlerThread mHttpThread;
    private HandlerThread mProtoThread;
    /**
     * Set by onDestroy and read by the rejection handler on whatever thread submitted the rejected
     * task; volatile so that thread sees the change.
     */
    private volatile boolean bDestroyed = false;
    private final static int KEEP_ALIVE = 60;
    /**
     * Only the latest future from getScheduleExecutor is kept, so cancelScheduleExecutorService
     * cancels that one alone; earlier schedules keep running until the service is shut down.
     */
    private ScheduledFuture<?> mFuture;
    private ThreadPoolExecutor mShortTaskExecutor;
    private ThreadPoolExecutor mLongTaskExecutor;
    private static HandlerThread mBackUpThread;
    static {
        THREAD_MAP.put(SUB_THREAD, "lilith_sdk_sub");
        THREAD_MAP.put(TIMER_THREAD, "lilith_sdk_timer");
        THREAD_MAP.put(HTTP_THREAD, "lilith_sdk_http");
        THREAD_MAP.put(PROTO_THREAD, "lilith_sdk_proto");
        THREAD_MAP.put(BACKUP_THREAD, "lilith_sdk_backup");
    }

    private ScheduledExecutorService scheduledExecutorService;

    public static ThreadManager getInstance(){
        return InstanceHolder.instance;
    }

    private ThreadManager(){
        super();
    }

    public static ThreadPoolExecutor getExecutor() {
        return ExecutorHolder.instance;
    }

    public static Handler getUIHandler() {
        return UIHandlerHolder.instance;
    }

    @Override
    public void onCreate() {
        // Only clears the flag; the getters create threads and pools on demand.
        bDestroyed = false;
    }

    /**
     * Quits the HandlerThreads and shuts the pools down without waiting for running tasks. Every
     * field except scheduledExecutorService keeps its reference, so later getters return the
     * stopped objects instead of new ones; only getScheduleService builds a fresh service. The
     * flag is set first, so tasks rejected after shutdown are dropped rather than posted to the
     * backup thread.
     */
    @Override
    public void onDestroy() {
       bDestroyed = true;
       if(mSubThread != null){
            mSubThread.quit();
        }
       if(mTimerThread != null){
            mTimerThread.quit();
        }
       if(mHttpThread != null){
            mHttpThread.quit();
        }
       if(mProtoThread != null){
            mProtoThread.quit();
        }
       if(mShortTaskExecutor != null){
            mShortTaskExecutor.shutdown();
        }
       if(mLongTaskExecutor != null){
            mLongTaskExecutor.shutdown();
        }
       if(scheduledExecutorService != null){
           // Cancels the tracked periodic task, interrupting it if it is running, before the
           // service is shut down and dropped.
           cancelScheduleExecutorService();
           scheduledExecutorService.shutdown();
           scheduledExecutorService = null;
        }

       if(mBackUpThread != null){
            mBackUpThread.quit();
        }
    }
    /**
     * The lock covers only creation. getLooper waits until the newly started thread has prepared
     * its looper, and each call returns a new Handler bound to that same looper.
     */
    public Handler getSubThreadHandler() {
        synchronized (this) {
            if(mSubThread == null){
                mSubThread = new HandlerThread(THREAD_MAP.get(SUB_THREAD));
                mSubThread.start();
            }
        }
        return new Handler(mSubThread.getLooper());
    }

    /**
     * Shares mTimerThread with getTimerThreadHandler, so whichever is called first creates the one
     * timer thread.
     */
    public HandlerThread getTimerHandlerThread() {
        synchronized (this) {
            if(mTimerThread == null){
                mTimerThread = new HandlerThread(THREAD_MAP.get(TIMER_THREAD));
                mTimerThread.start();
            }
        }
        return mTimerThread;
    }

    public Handler getTimerThreadHandler() {
        synchronized (this) {
            if(mTimerThread == null){
                mTimerThread = new HandlerThread(THREAD_MAP.get(TIMER_THREAD));
                mTimerThread.start();
            }
        }
        return new Handler(mTimerThread.getLooper());
    }

    public Handler getHttpThreadHandler() {
        synchronized (this) {
            if(mHttpThread == null){
                mHttpThread = new HandlerThread(THREAD_MAP.get(HTTP_THREAD));
                mHttpThread.start();
            }
        }
        return new Handler(mHttpThread.getLooper());
    }
    public Handler getProtoThreadHandler() {
        synchronized (this) {
            if(mProtoThread == null){
                mProtoThread = new HandlerThread(THREAD_MAP.get(PROTO_THREAD));
                mProtoThread.start();
            }
        }
        return new Handler(mProtoThread.getLooper());
    }

    private Handler getBackupThreadHandler() {
        synchronized (this) {
            if(mBackUpThread == null){
                mBackUpThread = new HandlerThread(THREAD_MAP.get(BACKUP_THREAD));
                mBackUpThread.start();
            }
        }
        return new Handler(mBackUpThread.getLooper());
    }

    /**
     * Two core threads, up to six in total. A SynchronousQueue holds nothing, so a seventh
     * concurrent task is rejected at once and runs on the backup thread instead, or is dropped
     * after onDestroy.
     */
    public ThreadPoolExecutor getShortTaskExecutor() {
        synchronized (this) {
            if (mShortTaskExecutor == null) {
                mShortTaskExecutor = new ThreadPoolExecutor(
                        2,
                        6,
                        KEEP_ALIVE, TimeUnit.SECONDS,
                        new SynchronousQueue<Runnable>(),
                        new LocalRejectedExecutionHandler());
            }
        }
        return mShortTaskExecutor;
    }

    /**
     * No core threads, so every thread ends after 60 idle seconds. At most two tasks run at once;
     * a third goes through the rejection handler to the backup thread.
     */
    public ThreadPoolExecutor getLongTaskExecutor() {
        synchronized (this) {
            if(mLongTaskExecutor == null){
                mLongTaskExecutor = new ThreadPoolExecutor(
                        0,
                        2,
                        KEEP_ALIVE, TimeUnit.SECONDS,
                        new SynchronousQueue<Runnable>(),
                        new LocalRejectedExecutionHandler());
            }
        }
        return mLongTaskExecutor;
    }

    /**
     * Single-thread scheduler; it is created again after onDestroy sets the field to null.
     */
    public ScheduledExecutorService getScheduleService(){
        synchronized (this) {

            if(scheduledExecutorService == null){
                scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            }
        }
        return scheduledExecutorService;
    }

    @Deprecated
    public ScheduledFuture getScheduleExecutor(Runnable runnable, int time, int interval, TimeUnit timeUnit) {
        mFuture = getScheduleService().scheduleWithFixedDelay(runnable, time, interval, timeUnit);
        return mFuture;
    }

    @Deprecated
    public void cancelScheduleExecutorService(){
        if(mFuture != null && !mFuture.isCancelled()){
            mFuture.cancel(true);
            mFuture = null;
        }
    }

    /**
     * Runs on the thread that submitted the rejected task. Posting to the backup HandlerThread
     * runs these tasks one at a time there, after any earlier posts.
     */
    private class LocalRejectedExecutionHandler implements RejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
           if(!bDestroyed) {
               Handler handler = getBackupThreadHandler();
               if (handler != null) {
                   handler.post(r);
               }
           }
        }
    }

    /**
     * Class initialization runs once, on the first getInstance call, so concurrent first calls
     * still see a single instance.
     */
    private static class InstanceHolder{
        private final static ThreadManager instance = new ThreadManager();
    }

    private static class ExecutorHolder{
        /**
         * Shared pool, separate from the instance pools: one core thread, up to six threads, and a
         * queue of three. Tasks go to the core thread, then the queue, and extra threads start
         * only when the queue is full, so six running plus three queued means nine tasks are
         * accepted at once; beyond that the handler below blocks the submitter.
         */
        private final static ThreadPoolExecutor instance = new ThreadPoolExecutor(1,
                6, KEEP_ALIVE,
                TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(3),
                Executors.defaultThreadFactory(),
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
                        try {
                            // Blocks the submitting thread for up to 60 seconds waiting for queue
                            // space. On timeout or interrupt the task is logged and dropped, and
                            // the caller gets no exception.
                            if (!executor.getQueue().offer(runnable, 60L, TimeUnit.SECONDS)) {
                                LLog.re(TAG, "Timed Out while attempting to enqueue Task");
                            }
                        } catch (InterruptedException e) {
                            LLog.re(TAG, "Interrupted waiting for BrokerService.worker");
                        }
                    }
                });
    }

    private static class UIHandlerHolder{
        /**
         * Bound to the main looper, so posted work runs on the UI thread; it is created when
         * getUIHandler first loads this holder class.
         */
        private final static Handler instance = new Handler(Looper.getMainLooper());
    }

}
