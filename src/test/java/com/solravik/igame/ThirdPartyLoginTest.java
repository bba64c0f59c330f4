package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.Intent;
import android.net.Uri;

import com.galnotra.sdk.account.ui.LoginActivity;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.strategy.login.steam.SteamBrowserActivity;
import com.galnotra.sdk.base.strategy.login.tiktok.TikTokAuthActivity;
import com.galnotra.sdk.base.strategy.login.twitter.AuthWebActivity;
import com.galnotra.sdk.common.constant.LoginType;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;

/**
 * Third-party login from the game (code 1) in a build that shows the login page: the page offers
 * the sign-in types of the server's config; each starts its sign-in, whose result is handed back to
 * the page as the sign-in app would; the server logs the user in and the game gets code 1. A
 * cancelled sign-in (Google's, Facebook's, TikTok's refusal) reaches the game as a failed login with
 * the strategy's cancel code (-20). Two TikTok users who authorize become two accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest extends ProgramTest {

    @Test
    public void loginWithEachOfferedType() throws Exception {
        startGame();
        // a publication build: code 1 shows the login page
        SDKConfig.INSTANCE.setParkConfigJson("{\"park_compliance_mode\":true}");

        // LINE: its app answers with the id token and the user's profile
        ShadowActivity.IntentForResult line = signIn(LoginType.TYPE_LINE_LOGIN);
        assertEquals(Intent.ACTION_VIEW, line.intent.getAction());
        assertTrue(line.intent.getDataString(), line.intent.getData().getQueryParameter("client_id").startsWith("local-line-"));
        answer(line, Activity.RESULT_OK, new Intent().putExtra("line_login_response_code", "SUCCESS")
                .putExtra("line_login_id_token", "line-id-token").putExtra("line_login_user_id", "U-line-1"));
        assertTrue(out.toString(), waitFor("msgCallback 1 success "));
        assertNotNull(server.state().byBinding(10, "U-line-1"));

        // Twitter: the server's request token opens Twitter's page, which returns its verifier
        ShadowActivity.IntentForResult twitter = signIn(LoginType.TYPE_TWITTER_LOGIN);
        assertEquals(AuthWebActivity.class.getName(), twitter.intent.getComponent().getClassName());
        String token = Uri.parse(twitter.intent.getStringExtra("extra_url")).getQueryParameter("oauth_token");
        answer(twitter, Activity.RESULT_OK, new Intent().putExtra("extra_callback",
                "https://callback.local/twitter?oauth_token=" + token + "&oauth_verifier=verifier-1"));
        assertTrue(out.toString(), waitFor("msgCallback 1 success "));

        // Steam: the server's sign-in page returns to the server's result page, read by the SDK's page
        ShadowActivity.IntentForResult steam = signIn(LoginType.TYPE_STEAM_LOGIN);
        assertEquals(SteamBrowserActivity.class.getName(), steam.intent.getComponent().getClassName());
        answer(steam, Activity.RESULT_OK, new Intent().putExtra("steam_response",
                get(server.baseUrl() + "/v2/api/sdk/account/login_redirect_result?openid.claimed_id="
                        + "https://steamcommunity.com/openid/id/76561190000000001")));
        assertTrue(out.toString(), waitFor("msgCallback 1 success "));

        // Google: Play services' sign-in screen answers with the signed-in account, or with its cancel status
        ShadowActivity.IntentForResult google = signIn(LoginType.TYPE_GOOGLE_LOGIN);
        assertEquals(SignInHubActivity.class.getName(), google.intent.getComponent().getClassName());
        answer(google, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(
                "g-player-1", "google-id-token", null, null, null, null, null, 0L, "g-player-1", new HashSet<>())));
        assertTrue(out.toString(), waitFor("msgCallback 1 success "));
        assertNotNull(server.state().byBinding(9, "g-player-1"));
        google = signIn(LoginType.TYPE_GOOGLE_LOGIN);
        answer(google, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertTrue(out.toString(), waitFor("msgCallback 1 fail -20"));

        // Facebook: its login screen returns a token for the request it was given, or is closed
        ShadowActivity.IntentForResult facebook = signIn(LoginType.TYPE_FACEBOOK_LOGIN);
        assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());
        LoginClient.Request request = facebook.intent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken fbToken = new AccessToken("fb-access-token", request.getApplicationId(), "fb-user-1",
                request.getPermissions(), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        answer(facebook, Activity.RESULT_OK, new Intent().putExtra(LoginFragment.RESULT_KEY,
                LoginClient.Result.createTokenResult(request, fbToken)));
        assertTrue(out.toString(), waitFor("msgCallback 1 success "));
        assertNotNull(server.state().byBinding(2, "fb-user-1"));
        facebook = signIn(LoginType.TYPE_FACEBOOK_LOGIN);
        answer(facebook, Activity.RESULT_CANCELED, null);
        assertTrue(out.toString(), waitFor("msgCallback 1 fail -20"));

        // TikTok: its app sends the player's refusal to the game's redirect URI
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName tiktokApp = new ComponentName("com.zhiliaoapp.musically", "com.zhiliaoapp.musically.AuthActivity");
        pm.addActivityIfNotPresent(tiktokApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(tiktokApp, filter);
        ShadowActivity.IntentForResult tiktok = signIn(LoginType.TYPE_TIKTOK_LOGIN);
        assertEquals("com.zhiliaoapp.musically", tiktok.intent.getPackage());
        Uri authorize = tiktok.intent.getData();
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(authorize.getQueryParameter("redirect_uri")
                + "?error=access_denied&state=" + authorize.getQueryParameter("state")))
                .setClass(RuntimeEnvironment.getApplication(), TikTokAuthActivity.class));
        assertTrue(out.toString(), waitFor("msgCallback 1 fail -20"));
        // two TikTok users who authorize are two accounts
        for (String code : new String[]{"tt-code-1", "tt-code-2"}) {
            tiktok = signIn(LoginType.TYPE_TIKTOK_LOGIN);
            authorize = tiktok.intent.getData();
            launch(new Intent(Intent.ACTION_VIEW, Uri.parse(authorize.getQueryParameter("redirect_uri")
                    + "?code=" + code + "&state=" + authorize.getQueryParameter("state")))
                    .setClass(RuntimeEnvironment.getApplication(), TikTokAuthActivity.class));
            assertTrue(out.toString(), waitFor("msgCallback 1 success "));
        }
        assertNotNull(server.state().byBinding(15, "tt-code-1"));
        assertNotSame(server.state().byBinding(15, "tt-code-1"), server.state().byBinding(15, "tt-code-2"));
    }

    private LoginActivity page;

    @Override
    protected Activity launch(Intent intent) {
        // the sign-in apps' screens are not this program's
        String pkg = intent.getPackage();
        String cls = intent.getComponent() != null ? intent.getComponent().getClassName() : "";
        return pkg != null && !pkg.equals(RuntimeEnvironment.getApplication().getPackageName())
                || cls.startsWith("com.facebook.") || cls.startsWith("com.google.android.gms.") ? null : super.launch(intent);
    }

    /** Asks to log in, taps the type on the login page and returns the sign-in it started. */
    private ShadowActivity.IntentForResult signIn(LoginType type) throws Exception {
        forget();
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_LOGIN);
        launched.clear();
        page = waitForActivity(LoginActivity.class, 10_000);
        assertNotNull(out.toString(), page);
        SwitchAccountTest.button(page, type.name()).performClick();
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            ShadowActivity.IntentForResult started = Shadows.shadowOf(page).getNextStartedActivityForResult();
            // the page's own start is no sign-in
            if (started != null && !(started.intent.getComponent() != null
                    && started.intent.getComponent().getClassName().equals(LoginActivity.class.getName()))) {
                System.out.println("sign-in " + type + ": " + started.intent + " " + started.intent.getExtras());
                return started;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no sign-in started for " + type + "\n" + out);
    }

    private void answer(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        Shadows.shadowOf(page).receiveResult(started.intent, resultCode, data);
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
