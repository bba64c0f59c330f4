package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.galnotra.sdk.base.activity.SDKBrowserActivity;
import com.galnotra.sdk.base.activity.SDKBrowserInProcessActivity;
import com.galnotra.sdk.base.activity.SDKFullScreenBrowserActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/**
 * The older browser screens (declared in the manifest, started by their intents): each loads the URL
 * of its extras; SDKBrowserActivity shows the title, goes back through the page's history before it
 * closes, and hands the file a page asks for from the system chooser back to the page; a cancelled
 * chooser answers the page with no file, there and in SDKFullScreenBrowserActivity, whose bridge answers
 * only a page of the origin it opened.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderBrowserScreensTest extends ProgramTest {

    @Test
    public void olderBrowsersLoadTheirUrlAndClose() throws Exception {
        startGame();
        String url = server.baseUrl() + "/agreement/10001/en.html";

        SDKBrowserActivity browser = (SDKBrowserActivity) launch(intent(SDKBrowserActivity.class, url)
                .putExtra(SDKBrowserActivity.EXTRA_TITLE, "Terms"));
        WebView web = (WebView) browser.webSafeContainer.getChildAt(0);
        ShadowWebView page = shadowOf(web);
        assertEquals(url, page.getLastLoadedUrl());
        assertEquals("Terms", browser.getTitle());

        Uri[] chosen = new Uri[1];
        page.getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris[0], new Chooser());
        ShadowActivity.IntentForResult asked = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(SDKBrowserActivity.FILE_CHOOSER_REQUEST_CODE, asked.requestCode);
        Uri file = Uri.parse("content://media/external/images/1");
        browser.onActivityResult(asked.requestCode, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, chosen[0]);
        // a chooser the player cancels answers the page with no file, so its file input works again
        List<Uri[]> answers = new ArrayList<>();
        page.getWebChromeClient().onShowFileChooser(web, answers::add, new Chooser());
        browser.onActivityResult(shadowOf(browser).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));

        page.pushEntryToHistory(url);
        page.pushEntryToHistory(url + "#next");
        browser.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());

        SDKBrowserInProcessActivity inProcess = (SDKBrowserInProcessActivity) launch(intent(SDKBrowserInProcessActivity.class, url));
        assertEquals(url, shadowOf((WebView) inProcess.container.getChildAt(0)).getLastLoadedUrl());
        inProcess.backButton.performClick();
        assertTrue(inProcess.isFinishing());

        SDKFullScreenBrowserActivity full = (SDKFullScreenBrowserActivity) launch(intent(SDKFullScreenBrowserActivity.class, url)
                .putExtra(SDKFullScreenBrowserActivity.EXTRA_TITLE, "Terms"));
        assertEquals(url, shadowOf(full.browserView).getLastLoadedUrl());
        assertEquals("Terms", full.titleText.getText().toString());
        answers.clear();
        shadowOf(full.browserView).getWebChromeClient().onShowFileChooser(full.browserView, answers::add, new Chooser());
        full.onActivityResult(shadowOf(full).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        // the bridge answers the page the app opened, and nothing once another origin is shown
        Object bridge = shadowOf(full.browserView).getJavascriptInterface("parkJSBridge");
        Method getSystemInfo = bridge.getClass().getMethod("getSystemInfo", String.class);
        getSystemInfo.setAccessible(true);
        shadowOf(full.browserView).getWebViewClient().onPageStarted(full.browserView, url, null);
        getSystemInfo.invoke(bridge, "{\"func\":\"own\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(full.browserView).getLastLoadedUrl().contains("own"));
        shadowOf(full.browserView).getWebViewClient().onPageStarted(full.browserView, "https://example.org/", null);
        getSystemInfo.invoke(bridge, "{\"func\":\"other\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(full.browserView).getLastLoadedUrl().contains("other"));
        full.rightButton.performClick();
        assertTrue(full.isFinishing());
    }

    private static Intent intent(Class<? extends Activity> screen, String url) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(SDKBrowserActivity.EXTRA_URL, url);
    }

    /** What the page's file input asks the chooser for. */
    private static class Chooser extends WebChromeClient.FileChooserParams {
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
    }
}
