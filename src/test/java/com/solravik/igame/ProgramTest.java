package com.solravik.igame;

import android.content.Intent;

import com.galnotra.sdk.abroad.activity.ProtocolV2Activity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import localserver.LocalSdkServer;

/**
 * Runs the program as the README's start does: the server stand-in on its port, the Application from
 * the manifest, then the launcher. Keeps what is printed (the server's lines and what the game
 * receives) for the checks.
 */
public abstract class ProgramTest {
    protected LocalSdkServer server;
    protected final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void startServer() throws Exception {
        stdout = System.out;
        System.setOut(new PrintStream(new Tee(stdout, out), true));
        server = new LocalSdkServer(System.out).start(LocalSdkServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
        System.setOut(stdout);
    }

    /** Clears what was printed so far. */
    protected void forget() {
        out.reset();
    }

    /** Runs the main looper until the game has printed the line, for up to 20 s. */
    protected boolean waitFor(String line) throws InterruptedException {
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

    /** Runs the main looper until an activity is started for the action, for up to 20 s; null if none. */
    protected Intent waitForActivity(String action, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && action.equals(started.getAction())) {
                return started;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Waits for the user agreement screen and taps "Agree" on it. */
    protected void acceptAgreement() throws InterruptedException {
        Intent agreement = waitForActivity("com.galnotra.sdk.action.user_agreement", 20_000);
        if (agreement == null) {
            throw new AssertionError("no agreement screen\n" + out);
        }
        ProtocolV2Activity protocol = Robolectric.buildActivity(ProtocolV2Activity.class, agreement).setup().get();
        protocol.findViewById(com.galnotra.sdk.R.id.btn_abroad_protocol_g2_confirm).performClick();
    }

    /** Copies what is printed to the console and keeps it. */
    private static final class Tee extends OutputStream {
        private final OutputStream a, b;

        Tee(OutputStream a, OutputStream b) {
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
