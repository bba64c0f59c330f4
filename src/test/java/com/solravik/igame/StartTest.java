package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import com.galnotra.sdk.abroad.activity.ProtocolV2Activity;

import localserver.LocalSdkServer;

/**
 * The program's start as Android runs it (README "Start"): the Application from the manifest, the
 * launcher SplashActivity, then IGameActivity, whose SDK init runs against the server stand-in and
 * ends in the game's init message (code 3).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private LocalSdkServer server;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void setUp() throws Exception {
        stdout = System.out;
        System.setOut(new PrintStream(new TeeStream(stdout, out), true));
        server = new LocalSdkServer(System.out).start(LocalSdkServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        server.stop();
        System.setOut(stdout);
    }

    @Test
    public void launcherStartsTheGameAndSdkInitReachesTheGame() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(IGameActivity.class.getName(), next.getComponent().getClassName());

        Robolectric.buildActivity(IGameActivity.class, next).setup();

        // First start: init stops at the user agreement, which the player accepts.
        Intent agreement = waitForActivity("com.galnotra.sdk.action.user_agreement");
        ProtocolV2Activity protocol = Robolectric.buildActivity(ProtocolV2Activity.class, agreement).setup().get();
        protocol.findViewById(com.galnotra.sdk.R.id.btn_abroad_protocol_g2_confirm).performClick();

        assertTrue(out.toString(), waitFor("msgCallback " + MessageHandler.MSG_CODE_SDKINIT_SUCCEED + " success"));
    }

    /** Runs the main looper until an activity is started for the action, for up to 20 s. */
    private Intent waitForActivity(String action) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && action.equals(started.getAction())) {
                return started;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no activity for " + action + "\n" + out);
    }

    /** Runs the main looper until the game has printed the line, for up to 20 s. */
    private boolean waitFor(String line) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (out.toString().contains(line)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Copies what is printed to the console and keeps it for the checks. */
    static final class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream a, b;

        TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public synchronized void write(int c) throws java.io.IOException {
            a.write(c);
            b.write(c);
        }

        @Override
        public synchronized void write(byte[] buf, int off, int len) throws java.io.IOException {
            a.write(buf, off, len);
            b.write(buf, off, len);
        }
    }
}
