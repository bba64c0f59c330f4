package com.solravik.igame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.galnotra.sdk.LilithSDKWebApi;
import com.galnotra.sdk.account.ui.ProfileActivity;
import com.galnotra.sdk.base.js.LilithSDKJSInterface;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.special.uiless.UILessWebApi;
import com.galnotra.sdk.special.uiless.js.UILessJSInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/**
 * A page bound to the UI-less web API calls the JS bridge "lilith/switch_or_link": it reaches the
 * SDK's switchOrLinkAccount, which opens the account centre for the logged-in user. A bridge stops
 * observing the SDK when the activity holding its web view is destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class UILessWebApiTest extends ProgramTest {

    @Test
    public void switchOrLinkFromThePageOpensTheAccountCentre() throws Exception {
        startAndLoginGuest();

        WebView web = new WebView(game);
        UILessWebApi.getInstance().start(game, web);
        String url = "jsbridge://com.galnotra.sdk/lilith/switch_or_link?params=%7B%7D";
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        assertNotNull(out.toString(), waitForActivity(ProfileActivity.class, 10_000));

        // A bridge bound in another activity stops observing the SDK when that activity is destroyed.
        ActivityController<Activity> owner = Robolectric.buildActivity(Activity.class).setup();
        WebView other = new WebView(owner.get());
        UILessWebApi.getInstance().start(owner.get(), other);
        Map<String, LilithSDKWebApi.MethodEntry> lilith = ((LilithSDKWebApi.JsBridgeWebViewClient)
                Shadows.shadowOf(other).getWebViewClient()).handler.methodMap.get("lilith");
        UILessJSInterface bridge = (UILessJSInterface) lilith.get("switch_or_link").target;
        assertTrue(Observables.getPublic().containsObserver(bridge.switchObserver));
        LilithSDKJSInterface base = (LilithSDKJSInterface) lilith.get("get_device_info").target;
        owner.destroy();
        assertFalse(Observables.getPublic().containsObserver(bridge.switchObserver));
        assertFalse(Observables.getPublic().containsObserver(base.observer));
    }
}
