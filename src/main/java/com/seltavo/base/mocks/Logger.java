/*
 * Implements ILogger by passing info to Android Log.i and error to Log.e with the tag and message
 * unchanged.
 */
package com.seltavo.base.mocks;

import android.util.Log;

import com.seltavo.base.prots.ILogger;

/**
 * 这是假的。
 */
public class Logger implements ILogger {
    @Override
    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
