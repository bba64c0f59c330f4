package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The game's crash reporter commands (callApp callCrashReporter*, setCrashSightUid) reach the
 * shell's CrashReporter, which reports each log and exception with the user id and version set.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest extends ProgramTest {

    @Test
    public void crashReporterCommandsReachTheReporter() throws Exception {
        launch(new Intent(RuntimeEnvironment.getApplication(), IGameActivity.class));
        acceptAgreement();
        assertTrue(out.toString(), waitFor("msgCallback 3 success"));

        IJavaInterface.callApp("{\"msg\":\"callCrashReporterSetUID\",\"id\":\"100001\"}");
        IJavaInterface.callApp("{\"msg\":\"callCrashReporterSetVersion\",\"version\":\"1.2.3\"}");
        IJavaInterface.callApp("{\"msg\":\"callCrashReporterLog\",\"log\":\"entered dungeon\"}");
        IJavaInterface.callApp("{\"msg\":\"setCrashSightUid\",\"uid\":\"100002\"}");
        IJavaInterface.callApp("{\"msg\":\"callCrashReporterException\",\"type\":\"NullReference\","
                + "\"content\":\"boss is null\",\"stack\":\"Boss.Update()\"}");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("[igame]CrashReporter");
        assertEquals(Log.INFO, logs.get(logs.size() - 2).type);
        assertEquals("[100001][1.2.3] entered dungeon", logs.get(logs.size() - 2).msg);
        assertEquals(Log.ERROR, logs.get(logs.size() - 1).type);
        assertEquals("[100002][1.2.3] NullReference: boss is null\nBoss.Update()", logs.get(logs.size() - 1).msg);
    }
}
