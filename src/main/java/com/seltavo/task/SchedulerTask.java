/*
 * Base class for repeating work: a subclass implements onSchedule, and the package-visible fields
 * hold its period, start delay, main-thread choice (default true) and a cancel flag.
 */
package com.seltavo.task;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SchedulerTask implements Runnable{

	long _periodMillisecond;
	boolean _mainThread = true;
	AtomicBoolean _canceled = new AtomicBoolean(false);
	long _startDelayMillisecond;

	@Override
	public void run() {
		// Once the cancel flag is set, every later run does nothing.
		if (!_canceled.get()) {
			onSchedule();
		}
	}

	protected SchedulerTask(long periodMillisecond) {
		_periodMillisecond = periodMillisecond;
	}

	protected SchedulerTask(long periodMillisecond, boolean onMain) {
		_periodMillisecond = periodMillisecond;
		_mainThread = onMain;
	}

	protected SchedulerTask(long periodMillisecond, boolean onMain, long startIntervall) {
		_periodMillisecond = periodMillisecond;
		_mainThread = onMain;
		_startDelayMillisecond = startIntervall;
	}

	public abstract void onSchedule();
}
