/*
 * Calls the parkJSBridge object of the SDK's web page directly, one handler at a time, and reads
 * each answer from the page's last loaded URL, which the bridge sets to a parkJSBridgeCallback
 * call. The answers checked are code 0 for accepted calls and -400 for refused parameters, and for
 * the unknown name no new URL at all. Side effects are checked on the platform: clipboard, toast,
 * orientation, started intents, the cache directory and MediaStore. reply only sees the latest
 * URL, so each check must come right after its call and pump, before the next call. Picked stands
 * in for a picker's content provider in the upload step.
 */
package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.galnotra.sdk.base.web.SDKFullScreenWebActivity;
import com.galnotra.sdk.base.web.WebViewParams;
import com.galnotra.sdk.webkit.LLWebJSBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import localserver.Reply;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * A page on the SDK's web page calls the JS bridge by name (window.parkJSBridge): the handlers run
 * and answer the page through parkJSBridgeCallback, with -400 for parameters they refuse; a name
 * the bridge does not hold gets no answer.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest extends ProgramTest {

    @Test
    public void pageCallsReachTheBridgeHandlersAndGetReplies() throws Exception {
        // No login is needed; the page is opened straight from the game's callApp.
        startGame();
        IJavaInterface.callApp("{\"msg\":\"showSDKWebview\",\"url\":\"" + server.baseUrl() + "/agreement/10001/en.html\"}");
        SDKFullScreenWebActivity page = waitForActivity(SDKFullScreenWebActivity.class, 10_000);
        assertNotNull(out.toString(), page);
        ShadowWebView web = Shadows.shadowOf(page.getWebView());
        LLWebJSBridge bridge = (LLWebJSBridge) web.getJavascriptInterface("parkJSBridge");

        // A text entry goes onto the system clipboard and is answered with code 0 under the given
        // func.
        bridge.setClipboardData("{\"content\":\"hello\",\"type\":\"text\",\"func\":\"cb1\"}");
        pump();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(0, reply(web, "cb1").getInt("code"));

        // Type "image" is refused with -400.
        bridge.setClipboardData("{\"content\":\"x\",\"type\":\"image\",\"func\":\"cb2\"}");
        pump();
        assertEquals(-400, reply(web, "cb2").getInt("code"));

        bridge.showToast("{\"content\":\"Saved\",\"func\":\"cb3\"}");
        pump();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // With no func in the parameters, the answer is keyed by the handler's name.
        bridge.showLoading("{\"content\":\"Wait\"}");
        pump();
        assertEquals(0, reply(web, "showLoading").getInt("code"));
        bridge.hideLoading("{}");
        pump();
        assertEquals(0, reply(web, "hideLoading").getInt("code"));

        // "landscapeLeft" maps to SCREEN_ORIENTATION_LANDSCAPE; "upsideDown" below is refused with
        // -400.
        bridge.rotateScreen("{\"orientation\":\"landscapeLeft\",\"func\":\"cb4\"}");
        pump();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        assertEquals(0, reply(web, "cb4").getInt("code"));
        bridge.rotateScreen("{\"orientation\":\"upsideDown\",\"func\":\"cb5\"}");
        pump();
        assertEquals(-400, reply(web, "cb5").getInt("code"));

        bridge.vibrate("{\"func\":\"cb6\"}");
        pump();
        assertEquals(0, reply(web, "cb6").getInt("code"));

        // This answer comes later and under the func "getSystemInfo", not the given "x", so the
        // loop polls until the last URL names it.
        bridge.getSystemInfo("{\"func\":\"x\"}");
        long end = System.currentTimeMillis() + 10_000;
        while (!web.getLastLoadedUrl().contains("getSystemInfo") && System.currentTimeMillis() < end) {
            pump();
            Thread.sleep(50);
        }
        assertEquals(page.getPackageName(), reply(web, "getSystemInfo").getJSONObject("data").getString("packageName"));

        // The browser intent is taken from the application's queue of started activities, right
        // after the call.
        bridge.openExternalBrowser("{\"url\":\"https://example.org/help\",\"func\":\"cb7\"}");
        Intent view = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/help", view.getDataString());
        pump();
        assertEquals(0, reply(web, "cb7").getInt("code"));

        // The URL is saved before the call; leaving it unchanged shows the unknown name got no
        // answer.
        String last = web.getLastLoadedUrl();
        bridge.invoke("noSuchFunction", "{\"func\":\"cb8\"}");
        pump();
        assertEquals(last, web.getLastLoadedUrl());

        // A listener call with only a func is refused, as is sharing a poster to facebook,
        // answered under "share".
        bridge.addEventListener("{\"func\":\"cb10\"}");
        pump();
        assertEquals(-400, reply(web, "cb10").getInt("code"));
        bridge.share("{\"type\":\"poster\",\"destination\":\"facebook\"}");
        pump();
        assertEquals(-400, reply(web, "share").getInt("code"));

        // The picker is started for a result on the page; the test answers it itself with a file
        // URI.
        bridge.chooseMedia("{\"mediaTypes\":[\"image\"],\"func\":\"cm\"}");
        ShadowActivity shadowPage = Shadows.shadowOf(page);
        Intent pick = shadowPage.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A 4×3 PNG written to the cache stands as the picked image; the answer must list exactly
        // one media.
        File image = new File(page.getCacheDir(), "shot.png");
        try (FileOutputStream png = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        shadowPage.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        pump();
        JSONObject chosen = reply(web, "cm");
        assertEquals(0, chosen.getInt("code"));
        assertEquals(1, chosen.getJSONObject("data").getJSONArray("medias").length());

        // uploads: a picked item the provider names "../picked.jpg" is copied into the cache; a compressed photo keeps its EXIF rotation
        File photo = new File(page.getCacheDir(), "photo.jpg");
        // A JPEG with EXIF orientation 6 is written for the compressed upload below, and for
        // Picked to serve.
        try (FileOutputStream jpg = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        Robolectric.setupContentProvider(Picked.class, "picked");
        bridge.uploadFileToFAU("{\"filePath\":\"parkjsbridge://picked/1\",\"quality\":\"original\",\"mediaType\":\"image\"}");
        // The provider names the item "../picked.jpg", yet the copy must land directly in the
        // cache as picked.jpg.
        assertTrue(new File(page.getCacheDir(), "picked.jpg").isFile());
        bridge.uploadFileToFAU("{\"filePath\":\"" + photo.getPath() + "\",\"quality\":\"high\",\"mediaType\":\"image\"}");
        // The compressed copy is found by its "fau_" prefix and must still carry orientation 6.
        File[] fau = page.getCacheDir().listFiles((dir, name) -> name.startsWith("fau_"));
        assertEquals(6, new ExifInterface(fau[0].getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1));

        // a picture of the page's server saved to the album: downloaded, a new image in MediaStore, success to the page
        server.route("/poster.png", (req, state, srv) -> Reply.text("poster"));
        bridge.saveMediaToAlbum("{\"url\":\"" + server.baseUrl() + "/poster.png\",\"mediaType\":\"image\",\"func\":\"sv\"}");
        // Download and save are asynchronous, so the loop waits until an answer for "sv" is
        // loaded.
        end = System.currentTimeMillis() + 10_000;
        while (!web.getLastLoadedUrl().contains("sv") && System.currentTimeMillis() < end) {
            pump();
            Thread.sleep(50);
        }
        assertEquals(0, reply(web, "sv").getInt("code"));
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Takes the first image row's id, or -1 when there is none, and reads its bytes back; they
        // must equal the text the route served.
        try (Cursor saved = page.getContentResolver().query(images, new String[]{MediaStore.MediaColumns._ID}, null, null, null);
             InputStream in = page.getContentResolver().openInputStream(ContentUris.withAppendedId(images, saved.moveToFirst() ? saved.getLong(0) : -1))) {
            assertEquals("poster", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // showBackBtn false must travel in the started intent's WebViewParams extra.
        bridge.openWebview("{\"url\":\"" + server.baseUrl() + "/agreement/10001/ja.html\",\"func\":\"cb9\",\"showBackBtn\":false}");
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertTrue(next.toString(), next.getComponent().getClassName().contains("Web"));
        // the page asked for no back button on the page it opens
        assertFalse(((WebViewParams) next.getSerializableExtra("extra_params")).getShowBackBtn());
        assertEquals(0, reply(web, "cb9").getInt("code"));
    }

    /** A picker's provider that names its one item "../picked.jpg" and serves the cached photo.jpg. */
    public static class Picked extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Ignores the URI and arguments and returns one row holding only DISPLAY_NAME.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"../picked.jpg"});
            return cursor;
        }
        /**
         * Every URI opens the cached photo.jpg read-only, so that file must exist before an upload
         * reads through this provider.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "photo.jpg"), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * Nothing is written through this provider; these report no rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The last reply the page got, which must be for func. */
    private static JSONObject reply(ShadowWebView web, String func) throws Exception {
        String url = web.getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:parkJSBridgeCallback("));
        // Strips the "javascript:parkJSBridgeCallback(" prefix and the trailing ")" and
        // URL-decodes the rest, so "javascript:parkJSBridgeCallback(%7B%22code%22%3A0%7D)" yields
        // {"code":0}.
        JSONObject reply = new JSONObject(Uri.decode(url.substring("javascript:parkJSBridgeCallback(".length(), url.length() - 1)));
        // Checks the func so that an answer left over from an earlier call cannot pass.
        assertEquals(func, reply.getString("func"));
        return reply;
    }
}
