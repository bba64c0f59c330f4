/*
 * Sends the crash reporter calls through callApp in a fixed order, then reads what Robolectric's
 * ShadowLog captured under the reporter's tag. Each check expects the uid and version set earlier
 * as bracketed prefixes on later reports.
 */
package com.solravik.igame;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's crash reporter calls (callApp callCrashReporter*, setCrashSightUid) reach the shell's
 * CrashReporter, which tags each report with the user id and version set before.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest extends ProgramTest {

    @Test
    public void crashReporterCallsReachTheReporter() throws Exception {
        launch(new Intent(RuntimeEnvironment.getApplication(), IGameActivity.class));
        IJavaInterface.callApp("{\"msg\":\"callCrashReporterSetUID\",\"id\":\"u42\"}");
        IJavaInterface.callApp("{\"msg\":\"callCrashReporterSetVersion\",\"version\":\"1.2.3\"}");
        IJavaInterface.callApp("{\"msg\":\"callCrashReporterLog\",\"log\":\"entered stage 3\"}");
        IJavaInterface.callApp("{\"msg\":\"callCrashReporterException\",\"type\":\"LuaError\",\"content\":\"nil index\",\"stack\":\"battle.lua:12\"}");
        // Comes after the exception, so only the last log should carry u43, while version 1.2.3
        // stays.
        IJavaInterface.callApp("{\"msg\":\"setCrashSightUid\",\"uid\":\"u43\"}");
        IJavaInterface.callApp("{\"msg\":\"callCrashReporterLog\",\"log\":\"left stage 3\"}");

        StringBuilder logs = new StringBuilder();
        // Each message is followed by a newline. This lets the checks below match whole lines,
        // including an exception whose message and stack span two lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[igame]CrashReporter")) {
            logs.append(item.msg).append('\n');
        }
        assertTrue(logs.toString(), logs.toString().contains("[u42][1.2.3] entered stage 3\n"));
        // An exception is logged as "type: content", then the stack on the next line.
        assertTrue(logs.toString(), logs.toString().contains("[u42][1.2.3] LuaError: nil index\nbattle.lua:12\n"));
        assertTrue(logs.toString(), logs.toString().contains("[u43][1.2.3] left stage 3\n"));
    }
}
