/*
 * Runs cancelable work and routes its outcome to callbacks. run records the executing thread,
 * calls onExecute, and reports the result or any Throwable. The report runs on the same thread, or
 * through TaskScheduler.runOnUIThread when onMain was called. cancel, visible only within the
 * package, sets the flag, interrupts the recorded thread and calls onCancel.
 */
package com.seltavo.task;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Cancelable task: runs onExecute, then reports to onSuccess or onFailure unless canceled meanwhile.
 */
public abstract class Task<R> implements Runnable {

	private final static String TAG = Task.class.getSimpleName();

	private boolean _needCallbackOnMainThrad = false;
	private AtomicBoolean _canceled = new AtomicBoolean(false);
	private AtomicReference<Thread> _taskThread = new AtomicReference<>();

	/* package */
	void cancel() {
		// Set before the interrupt so that run, on waking, sees the cancel and skips onSuccess and
		// onFailure. onCancel runs on the thread that cancels.
		_canceled.set(true);
		LOG.logger.error(TAG, "Task cancel start");
		Thread thread = _taskThread.get();
		if (null != thread) {
			LOG.logger.error(TAG , "Task cancel: "+thread.getName());
			thread.interrupt();
		}
		LOG.logger.error(TAG, "Task cancel end");
		onCancel();
	}

	public boolean isCanceled() {
		return _canceled.get();
	}

	public Task<R> onMain() {
		_needCallbackOnMainThrad = true;
		return this;
	}

	public abstract R onExecute() throws InterruptedException;

	public void onSuccess(R r) {

	}

	public void onFailure(Throwable e) {

	}

	public void onCancel() {
		
	}	
	
	
	@Override
	public void run() {
		 
		try {
			LOG.logger.info(TAG , "Task execute in" +  Thread.currentThread().getName());
			if (isCanceled()) {
				LOG.logger.info(TAG ,"Task canceled in thread : " + Thread.currentThread().getName());
				return;
			}
			// Recorded only after the cancel check, so that cancel can interrupt the thread
			// running onExecute.
			_taskThread.compareAndSet(null, Thread.currentThread());
			LOG.logger.error(TAG , "Task doing now");
			final R r = onExecute();
			if (!isCanceled()) {
				callBack(() -> onSuccess(r));
			}
		} catch (Throwable e) {
			LOG.logger.error(TAG , "handle background Task  error " + e);
			// An InterruptedException caused by cancel also ends up here, and it is dropped
			// because the flag is set.
			if (!isCanceled()) {
				callBack(() -> onFailure(e));
			}
		} finally {
			// Cleared only if this thread still owns the slot, so a later cancel cannot interrupt
			// unrelated work.
			_taskThread.compareAndSet(Thread.currentThread(), null);
		}
	}

	/**
	 * Runs a callback on the main thread when onMain() was set, else on this thread.
	 */
	private void callBack(Runnable callback) {
		if (_needCallbackOnMainThrad) {
			TaskScheduler.runOnUIThread(callback);
		} else {
			callback.run();
		}
	}
}
