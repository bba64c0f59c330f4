package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.activity.ActionHandleActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Share media from the game (callApp shareMedia, answered with code 27): the system share opens the
 * chooser with the file; Twitter, Discord and Instagram shares hand the file to their apps
 * (installed here as plain activities). Facebook's photo share is shown only by the Facebook app (or,
 * on the web, for a user signed in with Facebook); the app is a host, absent here, so the share dialog
 * cannot show, the strategy says so and the game gets the failure.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareMediaTest extends ProgramTest {

    private final List<Intent> started = new ArrayList<>();

    @Override
    protected Activity launch(Intent intent) {
        started.add(intent);
        // the other apps' screens are not this program's
        String pkg = intent.getPackage();
        return pkg != null && !pkg.equals(RuntimeEnvironment.getApplication().getPackageName()) ? null : super.launch(intent);
    }

    @Test
    public void shareToEachTarget() throws Exception {
        startGame();
        File shot = file("shot.png");
        File background = file("background.png");
        install("com.twitter.android", Intent.ACTION_SEND);
        install("com.discord", Intent.ACTION_SEND);
        install("com.instagram.android", "com.instagram.share.ADD_TO_STORY");

        share("system", shot, null);
        assertTrue(out.toString(), waitFor("msgCallback 27 " + shot.getAbsolutePath()));
        Intent chooser = find(Intent.ACTION_CHOOSER, null);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        share("twitter", shot, null);
        // while the player is still in Twitter, the game is not told yet
        pump();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(out.toString(), out.toString().contains("msgCallback 27  "));
        assertTrue(out.toString(), shared());
        assertNotNull(find(Intent.ACTION_SEND, "com.twitter.android").getParcelableExtra(Intent.EXTRA_STREAM));

        forget();
        share("discord", shot, null);
        assertTrue(out.toString(), shared());
        assertNotNull(find(Intent.ACTION_SEND, "com.discord").getParcelableExtra(Intent.EXTRA_STREAM));

        forget();
        share("instagram", shot, background);
        assertTrue(out.toString(), shared());
        assertNotNull(find("com.instagram.share.ADD_TO_STORY", "com.instagram.android").getData());

        forget();
        share("facebook", shot, null);
        assertTrue(out.toString(), shared());
        assertTrue(out.toString(), out.toString().contains("msgCallback 27  false -1"));
        assertTrue(ShadowLog.getLogsForTag("FacebookLoginStrategy").stream().anyMatch(l -> l.msg.equals("facebookSharePhoto: can't share")));

        // text alone, with no file, opens the chooser with the text
        started.clear();
        LilithSDK.getInstance().share(game, 12, "my text", null);
        pump();
        Intent text = find(Intent.ACTION_CHOOSER, null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("my text", text.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Runs the program, the clock included (the share screen reports back a second after the game
     * is shown again), until the game got code 27 from a share app. The share app comes up over the
     * share screen, then the player comes back to it, as Android pauses and resumes it.
     */
    private boolean shared() throws InterruptedException {
        pump();
        for (Activity activity : launched) {
            if (activity instanceof ActionHandleActivity && !activity.isFinishing()) {
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
                InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
            }
        }
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            pump();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            if (out.toString().contains("msgCallback 27  ")) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private void share(String type, File file, File background) throws Exception {
        JSONObject params = new JSONObject().put("url", file.getAbsolutePath()).put("title", "my shot");
        if (background != null) {
            params.put("bg_url", background.getAbsolutePath());
        }
        IJavaInterface.callApp(new JSONObject().put("msg", "shareMedia").put("share_type", type)
                .put("params", params.toString()).toString());
    }

    private Intent find(String action, String pkg) {
        for (int i = started.size() - 1; i >= 0; i--) {
            Intent intent = started.get(i);
            if (action.equals(intent.getAction()) && (pkg == null || pkg.equals(intent.getPackage()))) {
                return intent;
            }
        }
        throw new AssertionError("no " + action + " " + pkg + " in " + started + "\n" + out);
    }

    /** The app of the package, installed with one activity taking the action for images. */
    private static void install(String pkg, String action) throws Exception {
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(pkg, pkg + ".ShareActivity");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(component, filter);
    }

    private static File file(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        return file;
    }
}
