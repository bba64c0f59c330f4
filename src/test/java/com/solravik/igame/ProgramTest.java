package com.solravik.igame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.galnotra.sdk.abroad.activity.ProtocolV2Activity;
import com.galnotra.sdk.account.ui.BindActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.LocalSdkServer;

/**
 * Runs the program as the README's start does: the server stand-in on its port, the Application from
 * the manifest, then the launcher. Keeps what is printed (the server's lines and what the game
 * receives) for the checks.
 */
public abstract class ProgramTest {
    protected LocalSdkServer server;
    protected final List<Activity> launched = new ArrayList<>();
    protected final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /** The game's activity that startAndLoginGuest started. */
    protected IGameActivity game;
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

    /**
     * Does what Android would do meanwhile: runs the main looper and brings up every activity the
     * program started (Robolectric only records the start).
     */
    protected void pump() {
        ShadowLooper.idleMainLooper();
        Intent intent;
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            launch(intent);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Brings up the activity the intent names or resolves to. */
    protected Activity launch(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                return null;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            launched.add(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the program until the game has printed the line, for up to 20 s. */
    protected boolean waitFor(String line) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            pump();
            if (out.toString().contains(line)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Runs the program until the game has printed the line, for up to the given time; the main
     * looper's clock goes on with the time waited, so delayed posts run as on a device.
     */
    protected boolean waitFor(String line, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            pump();
            if (out.toString().contains(line)) {
                return true;
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        return false;
    }

    /** Runs the program until an activity of the type is up, for up to the given time; null if none. */
    protected <T extends Activity> T waitForActivity(Class<T> type, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            pump();
            for (int i = launched.size() - 1; i >= 0; i--) {
                Activity activity = launched.get(i);
                if (type.isInstance(activity) && !activity.isFinishing()) {
                    return type.cast(activity);
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Waits for the user agreement screen and taps "Agree" on it. */
    protected void acceptAgreement() throws InterruptedException {
        ProtocolV2Activity protocol = waitForActivity(ProtocolV2Activity.class, 20_000);
        if (protocol == null) {
            throw new AssertionError("no agreement screen\n" + out);
        }
        protocol.findViewById(com.galnotra.sdk.R.id.btn_abroad_protocol_g2_confirm).performClick();
    }

    /** Starts the game (the launcher's activity), accepts the agreement and waits for init (code 3). */
    protected void startGame() throws InterruptedException {
        game = (IGameActivity) launch(new Intent(RuntimeEnvironment.getApplication(), IGameActivity.class));
        acceptAgreement();
        assertTrue(out.toString(), waitFor("msgCallback 3 success"));
    }

    /** Starts the game, accepts the agreement and logs in as a guest (code 1, uid 100001). */
    protected void startAndLoginGuest() throws InterruptedException {
        startAndLoginGuest(() -> true);
    }

    /** As startAndLoginGuest(), logging in once the SDK holds the served config (awaitServedConfig). */
    protected void startAndLoginGuest(BooleanSupplier served) throws InterruptedException {
        startGame();
        awaitServedConfig(served);
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_LOGIN);
        assertTrue(out.toString(), waitFor("msgCallback 1 success 100001 "));
    }

    /**
     * Waits until the SDK holds what a test turned on at the server stand-in (the check says so).
     * The SDK's first config is the served one or, when the server answers later than the SDK waits
     * (timeoutWithCache), the bundled asset, which lacks it; then the game inits the SDK again, as
     * its retry does, until the served config is there.
     */
    protected void awaitServedConfig(BooleanSupplier served) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!served.getAsBoolean()) {
            assertTrue("the SDK never held the served config\n" + out, System.currentTimeMillis() < end);
            int inits = out.toString().split("msgCallback 3 success", -1).length;
            game.InitSdkConfig();
            while (out.toString().split("msgCallback 3 success", -1).length == inits && System.currentTimeMillis() < end) {
                pump();
                Thread.sleep(50);
            }
        }
    }

    /** The last verification code the server sent to the account. */
    protected String lastCode(String account) throws InterruptedException {
        assertTrue(out.toString(), waitFor("verify code " + account + " "));
        Matcher m = Pattern.compile("verify code " + Pattern.quote(account) + " (\\d+)").matcher(out.toString());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** Binds the email to the current user by code on the bind screen the game opens (code 25). */
    protected void bindEmail(String email) throws InterruptedException {
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_LINK);
        BindActivity bind = waitForActivity(BindActivity.class, 10_000);
        assertNotNull(out.toString(), bind);
        List<EditText> inputs = SwitchAccountTest.views(bind, EditText.class);
        inputs.get(0).setText(email);
        SwitchAccountTest.button(bind, "Send code").performClick();
        inputs.get(1).setText(lastCode(email));
        SwitchAccountTest.button(bind, "Bind").performClick();
        assertTrue(out.toString(), waitFor("msgCallback 25 success 100001 "));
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
