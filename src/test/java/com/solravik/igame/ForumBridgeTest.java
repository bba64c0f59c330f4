/*
 * Opens the forum page as the game would: it sets the callback, logs in and calls showForum. It
 * then calls the ForumBridge that the page's WebView holds as its JavaScript interface directly,
 * as page script would. Each bridge call answers by evaluating
 * javascript:ForumBridgeCallback(<json>) in the WebView. reply() polls the last script Robolectric
 * saw evaluated until it carries the expected func, then returns the JSON inside. Permission and
 * chooser results are fed in through the activity's onRequestPermissionsResult and the shadow's
 * receiveResult.
 */
package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import sh.lilith.lilithforum.activities.LilithForumMainActivity;
import sh.lilith.lilithforum.common.web.ForumBridge;

/**
 * The forum page calls its bridge (window.ForumBridge): a game message, the device info, the
 * orientation switch, the image chooser (its pick, and a refused permission, answer the page) and
 * close reach their handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumBridgeTest extends ProgramTest {

    @Test
    public void forumPageCallsReachTheBridge() throws Exception {
        startGame();
        IJavaInterface.callApp("{\"msg\":\"forumSetCallback\"}");
        IJavaInterface.callApp("{\"msg\":\"forumLogin\",\"app_id\":\"1001\",\"app_uid\":\"100001\",\"app_token\":\"t\","
                + "\"ext\":\"\",\"locale\":\"en\",\"env_id\":\"10001\",\"is_farlight\":true,\"role_id\":42}");
        // The red-point poll starts once the forum's config is in.
        assertTrue(out.toString(), waitFor("GET /forum/api/v1/public/notifications"));
        IJavaInterface.callApp("{\"msg\":\"showForum\",\"url\":\"\",\"ext\":\"\",\"vertical\":true}");
        LilithForumMainActivity forum = waitForActivity(LilithForumMainActivity.class, 10_000);
        assertNotNull(out.toString(), forum);
        // The forum activity shows its page in a WebView, and the first one found is used.
        WebView page = SwitchAccountTest.views(forum, WebView.class).get(0);
        ShadowWebView web = Shadows.shadowOf(page);
        // The bridge is fetched as the object registered under the page's JavaScript name. Calls
        // on it therefore run the same handlers that page script would reach.
        ForumBridge bridge = (ForumBridge) web.getJavascriptInterface(ForumBridge.getJavaScriptName());

        bridge.sendGameMsg("{\"msg\":{\"type\":\"gift\"}}");
        assertEquals(0, reply(web, "sendGameMsg").getInt("code"));
        bridge.sendGameMsg("{}");
        // An empty object, with no msg, is answered with code 1.
        assertEquals(1, reply(web, "sendGameMsg").getInt("code"));

        // The func in the argument names the answer, so the reply is looked up under dev.
        bridge.getDeviceInfo("{\"func\":\"dev\"}");
        JSONObject info = reply(web, "dev");
        assertEquals(0, info.getInt("code"));

        int before = forum.getRequestedOrientation();
        bridge.switchOrientation("{}");
        pump();
        // The switch flips portrait to landscape, and any other orientation to portrait.
        assertEquals(before == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, forum.getRequestedOrientation());

        // Refusing the storage permission still answers the page: nothing was selected.
        bridge.selectImage("{\"func\":\"refused\"}");
        pump();
        // The permission result is delivered by hand, with 2003 as the request code, and denies
        // the image permission.
        forum.onRequestPermissionsResult(2003, new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                new int[]{PackageManager.PERMISSION_DENIED});
        JSONObject refused = reply(web, "refused");
        assertFalse(refused.toString(), refused.getJSONObject("data").getBoolean("selected"));

        // Once the permission is granted, selectImage goes straight to the chooser.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        bridge.selectImage("{\"func\":\"img\"}");
        ShadowActivity shadowForum = Shadows.shadowOf(forum);
        Intent chooser = shadowForum.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/5"));
        // receiveResult hands the picked content URI back to the activity as the chooser's result.
        shadowForum.receiveResult(chooser, Activity.RESULT_OK, picked);
        JSONObject selected = reply(web, "img");
        assertEquals(0, selected.getInt("code"));
        assertTrue(selected.toString(), selected.toString().contains("media"));

        bridge.close("");
        assertTrue(forum.isFinishing());
    }

    /** Waits for the page's last answer to be for func and returns it. */
    private JSONObject reply(ShadowWebView web, String func) throws Exception {
        // Polls for up to 10 s, pumping the looper each round, until the last script evaluated in
        // the page carries the func.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            pump();
            String js = web.getLastEvaluatedJavascript();
            if (js != null && js.contains("\"func\":\"" + func + "\"")) {
                // Strips the javascript:ForumBridgeCallback( prefix and the closing parenthesis,
                // which leaves only the JSON argument.
                return new JSONObject(js.substring("javascript:ForumBridgeCallback(".length(), js.length() - 1));
            }
            Thread.sleep(50);
        }
        // The message includes the last script seen, to show what answered instead.
        throw new AssertionError("no answer for " + func + ": " + web.getLastEvaluatedJavascript());
    }
}
