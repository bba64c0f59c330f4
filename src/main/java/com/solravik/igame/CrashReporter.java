package com.solravik.igame;

import android.util.Log;

import sdk.ICrashReporter;

/**
 * Crash reporter loaded by name by ICrashReporter. Without a crash-report service in the build it
 * writes what the game reports to the log, tagged with the user id and version set before.
 */
public class CrashReporter extends ICrashReporter {
    private static final String TAG = "[igame]CrashReporter";
    private String mUid = "";
    private String mAppVersion = "";

    public CrashReporter() {
    }

    @Override
    protected void initReport() {
        Log.d(TAG, "initReport appId:" + CrashSightAppID + " url:" + CrashSightUploadUrl);
    }

    @Override
    protected void setUid(String uid) {
        mUid = uid;
    }

    @Override
    protected void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    @Override
    protected void report(String message) {
        Log.i(TAG, "[" + mUid + "][" + mAppVersion + "] " + message);
    }

    @Override
    protected void reportExc(String title, String message, String stack) {
        Log.e(TAG, "[" + mUid + "][" + mAppVersion + "] " + title + ": " + message + "\n" + stack
                + (errorAttachPath.isEmpty() ? "" : "\nattach: " + errorAttachPath));
    }
}
