package com.seltavo.task;

import com.seltavo.base.mocks.Logger;
import com.seltavo.base.prots.ILogger;

/**
 * Logger shared by the task package; TaskScheduler.setLogger replaces it.
 */
public class LOG {
	public static ILogger logger = new Logger();
}
