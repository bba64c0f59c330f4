/*
 * Static entry point to one shared ThreadPoolExecutorWrapper, built lazily on first use with the
 * arguments 3, 5 and 2. Every public method fetches that wrapper and forwards its arguments
 * unchanged. Those methods cover pooled, delayed, periodic, queued and main-thread work. shutdown
 * detaches the current wrapper and shuts it down, and the next call builds a replacement through
 * the same lazy path.
 */
package com.seltavo.task;

import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class Async{
	private static volatile ThreadPoolExecutorWrapper sThreadPoolExecutorWrapper;

	/**
	 * Double-checked creation so concurrent first callers share one wrapper; the field is
	 * volatile.
	 */
	private static ThreadPoolExecutorWrapper getThreadPoolExecutorWrapper() {
		ThreadPoolExecutorWrapper wrapper = sThreadPoolExecutorWrapper;
		if (wrapper == null) {
			// Locks Async.class, which is the same monitor as the static synchronized shutdown, so
			// creating the wrapper and clearing it cannot interleave.
			synchronized (Async.class) {
				wrapper = sThreadPoolExecutorWrapper;
				if (wrapper == null) {
					wrapper = new ThreadPoolExecutorWrapper(3, 5, 2);
					sThreadPoolExecutorWrapper = wrapper;
				}
			}
		}
		return wrapper;
	}

	public static void run(final Runnable runnable) {
		getThreadPoolExecutorWrapper().executeTask(runnable);
	}

	/**
	 * Unlike run, this hands the caller the Future returned by the wrapper, which can be used to
	 * wait for the result or to cancel the task.
	 */
	public static <T> Future<T> submit(final Callable<T> task) {
		return getThreadPoolExecutorWrapper().submitTask(task);
	}

	public static void schedule(final long delayMillisecond, final Runnable runnable) {
		getThreadPoolExecutorWrapper().scheduleTask(delayMillisecond, runnable);
	}

	public static void scheduleTaskAtFixedRateIgnoringTaskRunningTime(final long delayMillisecond,
			final long periodMillisecond, final Runnable runnable) {
		getThreadPoolExecutorWrapper().scheduleTaskAtFixedRateIgnoringTaskRunningTime(delayMillisecond,
				periodMillisecond, runnable);
	}

	public static void scheduleTaskAtFixedRateIncludingTaskRunningTime(final long delayMillisecond,
			final long periodMillisecond, final Runnable runnable) {
		getThreadPoolExecutorWrapper().scheduleTaskAtFixedRateIncludingTaskRunningTime(delayMillisecond,
				periodMillisecond, runnable);
	}

	public static boolean removeScheduledTask(final Runnable runnable) {
		return getThreadPoolExecutorWrapper().removeScheduledTask(runnable);
	}

	public static void scheduleTaskOnUiThread(final long delayMillisecond, final Runnable runnable) {
		getThreadPoolExecutorWrapper().scheduleTaskOnUiThread(delayMillisecond, runnable);
	}

	public static void removeScheduledTaskOnUiThread(final Runnable runnable) {
		getThreadPoolExecutorWrapper().removeScheduledTaskOnUiThread(runnable);
	}

	public static void runOnUiThread(final Runnable runnable) {
		getThreadPoolExecutorWrapper().runTaskOnUiThread(runnable);
	}

	public static Handler getMainHandler() {
		return getThreadPoolExecutorWrapper().getMainHandler();
	}

	public static void scheduleInQueue(Runnable runnable) {
		getThreadPoolExecutorWrapper().scheduleOnQueue(runnable);
	}

	/**
	 * After shutdown the next call to any method builds a fresh wrapper. The check and the
	 * clearing are synchronized.
	 */
	public static synchronized void shutdown() {
		ThreadPoolExecutorWrapper wrapper = sThreadPoolExecutorWrapper;
		if (wrapper != null) {
			// The field is cleared before the old wrapper shuts down, so later callers find null
			// and build a new wrapper.
			sThreadPoolExecutorWrapper = null;
			wrapper.shutdown();
		}
	}
}
