/*
 * Handler whose dispatchMessage catches any Exception or Error raised while handling a message or
 * a posted Runnable. It logs the failure together with the message, so the failure does not escape
 * to the looper.
 */
package com.seltavo.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SchedulerHandler extends Handler {

	private static final String TAG = SchedulerHandler.class.getSimpleName();

	SchedulerHandler(Looper looper) {
		super(looper);
	}

	SchedulerHandler() {
	}

	@Override
	public void dispatchMessage(Message msg) {
		try {
			super.dispatchMessage(msg);
		} catch (Exception e) {
			LOG.logger.error(TAG, "dispatchMessage Exception " + msg + " , " + e);
		} catch (Error e) {
			LOG.logger.error(TAG, "dispatchMessage error " + msg + " , " + e);
		}
	}

}
