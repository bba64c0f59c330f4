/*
 * Fills the Config singleton and the forum's orientation mode, then checks where
 * CommonUtil.generateUrl puts its parameters in the URLs it builds. It also checks that an empty
 * base address or a missing token gives null.
 */
package sh.lilith.lilithforum.common.web;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sh.lilith.lilithforum.OrientationMode;
import sh.lilith.lilithforum.common.LilithForumInternal;
import sh.lilith.lilithforum.utils.Config;

/** The forum page address: the player's query lands before the page's fragment, and no login gives no page. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    @Test
    public void queryGoesBeforeTheFragmentAndMissingLoginGivesNoUrl() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // generateUrl reads the singleton's login fields (app id, uid, token, role, locale) into
        // the query string.
        Config config = Config.getInstance();
        config.appId = "10001";
        config.appUid = "77";
        config.appToken = "tok";
        config.roleId = 5;
        config.locale = "en_US";
        config.envId = "";
        LilithForumInternal.getInstance().setOrientationMode(OrientationMode.ROTATABLE);

        // The base already has the query "x=1" and the fragment "#/post/1#top". The new parameters
        // follow "x=1" with '&', and the whole fragment, second '#' included, stays at the end.
        String url = CommonUtil.generateUrl(activity, "https://forum.test/home?x=1#/post/1#top", "e1", "2", "s1",
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertTrue(url, url.startsWith("https://forum.test/home?x=1&forum_id=1&"));
        // In ROTATABLE mode, switch_enable is 1 and the orientation comes from the requested
        // landscape value.
        assertTrue(url, url.endsWith("&ext_info=e1&switch_enable=1&orientation=landscape#/post/1#top"));
        assertTrue(url, url.contains("&access_type=2&game_server=s1&app_id=10001&app_token=tok&app_uid=77&role_id=5&locale=en_US&"));

        LilithForumInternal.getInstance().setOrientationMode(OrientationMode.PORTRAIT);
        // In PORTRAIT mode, the result has switch_enable=0 and orientation=portrait even though
        // sensor landscape is requested. The trailing empty fragment is dropped, and an empty ext
        // adds no ext_info.
        String plain = CommonUtil.generateUrl(activity, "https://forum.test/home#", "", "2", "s1",
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        assertTrue(plain, plain.startsWith("https://forum.test/home?forum_id=1&"));
        assertTrue(plain, plain.endsWith("&switch_enable=0&orientation=portrait"));

        assertNull(CommonUtil.generateUrl(activity, "", "", "2", "s1", 0));
        config.appToken = null;
        // Only the token is cleared here, and that alone turns a valid base into null.
        assertNull(CommonUtil.generateUrl(activity, "https://forum.test/home", "", "2", "s1", 0));
    }
}
