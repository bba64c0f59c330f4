/*
 * Thread that runs queued Runnables one at a time, in the order they were added, from an unbounded
 * queue. stopTaskQueue enqueues a plain Object marker, and run ends when it reaches that marker,
 * so tasks queued after it never run.
 */
package com.seltavo.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The TaskQueue class represents a task queue with a single thread of execution
 * 
 */
public class TaskQueue extends Thread {

	private BlockingQueue<Object> mQueue = new LinkedBlockingQueue<Object>();

	public TaskQueue() {

	}

	public TaskQueue(String name) {
		this();
		setName(name);
	}

	public void stopTaskQueue() {
		mQueue.add(new Object());
	}

	public void scheduleTask(Runnable wrapperRunnable) {
		mQueue.add(wrapperRunnable);
	}

	public void run() {
		for (;;) {
			Runnable runnable;
			try {
				Object object = mQueue.take();
				if (object instanceof Runnable) {
					runnable = (Runnable) object;
				} else {
					break;
				}
				runnable.run();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
