/*
 * Runs work on one of four places: a bounded pool, a scheduled pool, a lazily started
 * single-thread TaskQueue, or the main-thread Handler. mScheduledTasks maps each runnable passed
 * to a schedule method to its future, so removeScheduledTask can cancel it. One-shot entries
 * remove themselves after running, while periodic entries stay until they are removed or shutdown
 * clears the map.
 */
package com.seltavo.task;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One pool for background work, one for delayed and periodic work, a single-thread queue for
 * ordered work, and a Handler for the main thread.
 */
public class ThreadPoolExecutorWrapper {

	/**
	 * Seconds an idle thread above corePoolSize waits before it ends.
	 */
	private static final long KEEP_ALIVE = 60L;

	private final ThreadPoolExecutor mExecutor;
	private final ScheduledThreadPoolExecutor mScheduledExecutor;
	private final Map<Runnable, ScheduledFuture<?>> mScheduledTasks = new ConcurrentHashMap<>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Created on the first scheduleOnQueue and guarded by this object's lock.
	 */
	private TaskQueue mTaskQueue;

	/**
	 * @param corePoolSize threads kept for background work
	 * @param maxPoolSize threads allowed once the 128-slot queue is full
	 * @param scheduledPoolSize threads for delayed and periodic work
	 */
	public ThreadPoolExecutorWrapper(int corePoolSize, int maxPoolSize, int scheduledPoolSize) {
		// Threads beyond corePoolSize start only once the 128-slot queue is full. For example,
		// with core 2, the third task waits in the queue. With the queue full and maxPoolSize
		// threads busy, execute throws RejectedExecutionException.
		mExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, KEEP_ALIVE, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(128), ThreadFactory.TASKSCHEDULER_FACTORY);
		mScheduledExecutor = new ScheduledThreadPoolExecutor(scheduledPoolSize, ThreadFactory.SCHEDULER_THREAD_FACTORY);
	}

	public void executeTask(Runnable runnable) {
		mExecutor.execute(runnable);
	}

	public <T> Future<T> submitTask(Callable<T> task) {
		return mExecutor.submit(task);
	}

	public void scheduleTask(long delayMillisecond, final Runnable runnable) {
		final AtomicReference<ScheduledFuture<?>> ref = new AtomicReference<>();
		// The task's finally and the scheduling thread each try to set done. Whichever comes
		// second removes the map entry, so the entry goes even when the task finishes before put.
		final AtomicBoolean done = new AtomicBoolean();
		ScheduledFuture<?> future = mScheduledExecutor.schedule(new Runnable() {
			@Override
			public void run() {
				try {
					runnable.run();
				} finally {
					if (!done.compareAndSet(false, true)) {
						// This branch runs only after the scheduling thread has set done, which it
						// does after ref.set, so ref holds the future here. remove(key, value)
						// leaves a newer scheduling of the same runnable in place.
						mScheduledTasks.remove(runnable, ref.get());
					}
				}
			}
		}, delayMillisecond, TimeUnit.MILLISECONDS);
		mScheduledTasks.put(runnable, future);
		ref.set(future);
		// Fails when the task already ran, so the entry just put is removed here.
		if (!done.compareAndSet(false, true)) {
			mScheduledTasks.remove(runnable, future);
		}
	}

	/**
	 * Runs start every periodMillisecond, whatever their length. For example, with period 100 and
	 * 30 ms runs, runs start at 0, 100 and 200 ms after the delay, and a late run never overlaps
	 * the next.
	 */
	public void scheduleTaskAtFixedRateIgnoringTaskRunningTime(long delayMillisecond, long periodMillisecond, Runnable runnable) {
		mScheduledTasks.put(runnable, mScheduledExecutor.scheduleAtFixedRate(runnable, delayMillisecond,
				periodMillisecond, TimeUnit.MILLISECONDS));
	}

	/**
	 * The period counts from the end of each run. For example, with period 100 and 30 ms runs,
	 * runs start at 0, 130 and 260 ms after the delay.
	 */
	public void scheduleTaskAtFixedRateIncludingTaskRunningTime(long delayMillisecond, long periodMillisecond, Runnable runnable) {
		mScheduledTasks.put(runnable, mScheduledExecutor.scheduleWithFixedDelay(runnable, delayMillisecond,
				periodMillisecond, TimeUnit.MILLISECONDS));
	}

	/**
	 * False when the runnable was not scheduled here or could no longer be canceled.
	 */
	public boolean removeScheduledTask(Runnable runnable) {
		ScheduledFuture<?> future = mScheduledTasks.remove(runnable);
		// cancel(false) lets a run already in progress finish.
		return future != null && future.cancel(false);
	}

	public void scheduleTaskOnUiThread(long delayMillisecond, Runnable runnable) {
		mMainHandler.postDelayed(runnable, delayMillisecond);
	}

	public void removeScheduledTaskOnUiThread(Runnable runnable) {
		mMainHandler.removeCallbacks(runnable);
	}

	/**
	 * Runs at once when already on the main thread, otherwise posts it there.
	 */
	public void runTaskOnUiThread(Runnable runnable) {
		// Running directly puts this runnable ahead of anything already posted to the main thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mMainHandler.post(runnable);
		}
	}

	public Handler getMainHandler() {
		return mMainHandler;
	}

	public synchronized void scheduleOnQueue(Runnable runnable) {
		if (mTaskQueue == null) {
			mTaskQueue = new TaskQueue("Async-queue");
			// setDaemon must come before start, or it throws IllegalThreadStateException.
			mTaskQueue.setDaemon(true);
			mTaskQueue.start();
		}
		mTaskQueue.scheduleTask(runnable);
	}

	/**
	 * Queued pool work still runs. By default the scheduled pool runs pending delayed tasks but
	 * drops periodic ones. Afterwards executeTask is rejected, while scheduleOnQueue starts a new
	 * queue.
	 */
	public synchronized void shutdown() {
		mExecutor.shutdown();
		mScheduledExecutor.shutdown();
		// After clearing, removeScheduledTask returns false for every earlier runnable.
		mScheduledTasks.clear();
		if (mTaskQueue != null) {
			mTaskQueue.stopTaskQueue();
			mTaskQueue = null;
		}
	}
}
