package com.seltavo.task;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Named thread factories for the executors of TaskScheduler. The threads are daemons, so pooled
 * threads never keep the process alive.
 */
public class ThreadFactory {

	public static final java.util.concurrent.ThreadFactory TASKSCHEDULER_FACTORY = named("TaskScheduler");
	public static final java.util.concurrent.ThreadFactory TIME_OUT_THREAD_FACTORY = named("TaskScheduler-timeout");
	public static final java.util.concurrent.ThreadFactory SCHEDULER_THREAD_FACTORY = named("TaskScheduler-scheduler");

	private static java.util.concurrent.ThreadFactory named(final String prefix) {
		final AtomicInteger count = new AtomicInteger(1);
		return new java.util.concurrent.ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, prefix + " #" + count.getAndIncrement());
				thread.setDaemon(true);
				return thread;
			}
		};
	}
}
