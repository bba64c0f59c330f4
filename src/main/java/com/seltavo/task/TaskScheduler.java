package com.seltavo.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.seltavo.base.prots.ILogger;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TaskScheduler {

    private static final String TAG = TaskScheduler.class.getSimpleName();
    private static final long KEEP_ALIVE = 60L;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core threads are the CPU count minus one, clamped to 2..4; e.g. 8 CPUs gives min(7,4)=4, and
     * 1 or 2 CPUs give 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * Extra threads beyond the core only start once the 128-slot concurrent queue is full; with 4
     * core threads the cap is 9.
     */
    private static final int MAXIMUM_POOL_SIZE = CORE_POOL_SIZE * 2 + 1;

    private static final BlockingQueue<Runnable> CONCURRENT_QUEUE =
            new LinkedBlockingQueue<>(128);
    private static final BlockingQueue<Runnable> SERIAL_QUEUE =
            new LinkedBlockingQueue<>();
    private static final Map<SchedulerTask, ScheduledExecutorService> SCHEDULERS =
            new ConcurrentHashMap<>();


    private SchedulerHandler _mainHandler = new SchedulerHandler(Looper.getMainLooper());
    // all recent serial tasks.
    private List<Task<?>> _recentTasks = Collections.synchronizedList(new LinkedList<Task<?>>());
    private ExecutorService _concurrentExecutor;
    private ExecutorService _serialExecutor;
    private ExecutorService _timeOutExecutor;
    private Handler _IOHandler;

    private TaskScheduler() {
        // Tasks queue after the core threads are busy, and once 128 are waiting and all 9 threads
        // run, execute throws RejectedExecutionException.
        _concurrentExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE, TimeUnit.SECONDS,
                CONCURRENT_QUEUE,
                ThreadFactory.TASKSCHEDULER_FACTORY);
        // A single worker thread with an unbounded queue runs serial work strictly in submission
        // order.
        _serialExecutor = new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());

        // The SynchronousQueue hands each submission straight to a thread, so at most 9 timed
        // tasks and watchers may run at once; more are rejected.
        _timeOutExecutor = new ThreadPoolExecutor(0, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), ThreadFactory.TIME_OUT_THREAD_FACTORY);

        _IOHandler = provideHandler("IoHandler");
    }

    private static class SingletonBuilder {
        /**
         * The nested holder delays construction until first use and relies on class initialization
         * for a single instance.
         */
        private static TaskScheduler _sharedInstance = new TaskScheduler();
    }

    private static TaskScheduler sharedInstance() {
        return SingletonBuilder._sharedInstance;
    }

    /**
     * Set logger
     */
    public static void setLogger(ILogger logger) {
        // A null logger is ignored and the current logger stays.
        if (logger != null) {
            LOG.logger = logger;
        }
    }

    public static ExecutorService executorService() {
        return sharedInstance()._concurrentExecutor;
    }

    /**
     * Provide a handler running on a new background thread.
     */
    public static Handler provideHandler(String name) {
        HandlerThread thread = new HandlerThread(name, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        return new SchedulerHandler(thread.getLooper());
    }

    /**
     * Provide a Handler for IO Operation.
     * It's currently only one for you to use.
     */
    public static Handler ioHandler() {
        return sharedInstance()._IOHandler;
    }

    /**
     * Runs the task periodically on its own scheduler thread, or posts each run to the main thread
     * if the task asks for it, until the task is canceled.
     */
    public static void schedule(final SchedulerTask task) {
        // reset the cancel flag so a reused task can be scheduled again.
        task._canceled.compareAndSet(true, false);
        // Each call creates its own single-thread scheduler, which is shut down on cancel or when
        // a run finds the task canceled.
        final ScheduledExecutorService service =
                new ScheduledThreadPoolExecutor(1, ThreadFactory.SCHEDULER_THREAD_FACTORY);
        SCHEDULERS.put(task, service);
        service.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The cancel flag is also checked on each tick.
                if (task._canceled.get()) {
                    service.shutdownNow();
                } else {
                    try {
                        if (task._mainThread) {
                            // When posted to the main thread, runs can pile up there if the main
                            // thread is slower than the period.
                            runOnUIThread(task);
                        } else {
                            task.run();
                        }
                    } catch (RuntimeException e) {
                        LOG.logger.error(TAG, "scheduled task failed " + e);
                        service.shutdownNow();
                    }
                }
            }
        }, task._startDelayMillisecond, task._periodMillisecond, TimeUnit.MILLISECONDS);
    }

    /**
     * Stops a scheduled task; it keeps running until canceled.
     */
    public static void cancel(SchedulerTask task) {
        // Sets the flag and shuts down the task's scheduler.
        task._canceled.compareAndSet(false, true);
        ScheduledExecutorService service = SCHEDULERS.remove(task);
        if (service != null) {
            service.shutdownNow();
        }
    }

    /**
     * Execute a runnable concurrently
     */
    public static void execute(Runnable runnable) {
        LOG.logger.info(TAG, "execute Runnable " + runnable.toString());
        sharedInstance()._concurrentExecutor.execute(runnable);
    }

    /**
     * Execute a task concurrently
     */
    public static <R> void execute(Task<R> task) {
        LOG.logger.info(TAG, "execute task" + task.toString());
        sharedInstance()._concurrentExecutor.execute(task);
    }

    /**
     * Execute a runnable serially.
     * This request can be executed after task before request all executed.
     */
    public static void serial(Runnable runnable) {
        LOG.logger.info(TAG, "serial task" + runnable.toString());
        sharedInstance()._serialExecutor.execute(runnable);
    }

    /**
     * Execute a task serially.
     */
    public static <R> void serial(Task<R> task) {
        // The list is never trimmed except by clearAllSerialTasks; access is synchronized.
        sharedInstance()._recentTasks.add(task);
        serial((Runnable) task);
    }

    /**
     * Clear the recent serial task list, optionally canceling each task first.
     */
    public static void clearAllSerialTasks(boolean cancelTasks) {
        synchronized (sharedInstance()._recentTasks) {
            if (cancelTasks) {
                for (final Task task : sharedInstance()._recentTasks) {
                    task.cancel();
                }
            }
            sharedInstance()._recentTasks.clear();
        }
    }

    /**
     * Execute a task serially.
     * This api will cancel task if time out.
     */
    public static <R> void serial(final Task<R> task, final int timeoutAsMillis) {
        serial(new Runnable() {
            @Override
            public void run() {
                // The task is submitted to the same single-thread executor this runnable is
                // running on, so it starts only after this wrapper returns and any work queued
                // before it has run.
                final Future<?> future = sharedInstance()._serialExecutor.submit(task);
                // The wait happens on a separate pool so the serial thread is never blocked
                // counting down its own task.
                sharedInstance()._timeOutExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LOG.logger.error(TAG, "Task timeout counting ");
                            future.get(timeoutAsMillis, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException | ExecutionException | TimeoutException e) {
                            LOG.logger.error(TAG, "Task timeout " + timeoutAsMillis + ", try to cancel task ");
                            if (!task.isCanceled()) {
                                task.cancel();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Cancel task.
     */
    public static void cancel(Task task) {
        if (task != null) {
            task.cancel();
        }
    }

    public static <R> void executeTimeOutTask(final long timeoutAsMillis, final Task<R> timeOutTask) {
        // The task and its watcher each take one thread from the timeout pool, so every call uses
        // two of its 9 threads.
        final Future<?> future = sharedInstance()._timeOutExecutor.submit(timeOutTask);
        sharedInstance()._timeOutExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    future.get(timeoutAsMillis, TimeUnit.MILLISECONDS);
                } catch (InterruptedException | ExecutionException | TimeoutException e) {

                    // Cancel is posted to the main thread instead of being called on the watcher
                    // thread.
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            //call cancel on the main thread
                            if (!timeOutTask.isCanceled()) {
                                timeOutTask.cancel();
                            }
                        }
                    });

                }
            }
        });
    }


    public static Handler mainHandler() {
        return sharedInstance()._mainHandler;
    }

    public static void runOnUIThread(Runnable runnable) {
        sharedInstance()._mainHandler.post(runnable);
    }

    public static void runOnUIThread(Runnable runnable, long delayMillis) {
        sharedInstance()._mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void removeUICallback(Runnable runnable) {
        mainHandler().removeCallbacks(runnable);
    }

    public static boolean isMainThread() {
        // This is true only on the thread that owns the main looper.
        return Thread.currentThread() == sharedInstance()._mainHandler.getLooper().getThread();
    }


}
