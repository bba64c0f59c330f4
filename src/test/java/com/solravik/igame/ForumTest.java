package com.solravik.igame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import sh.lilith.lilithforum.activities.LilithForumMainActivity;

/**
 * The forum from the game: forumLogin loads the forum's config from its server, showForum opens
 * the forum page at the configured URL, the red-point poll tells the game of unread notifications
 * (code 53), hideForum closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumTest extends ProgramTest {

    @Test
    public void forumOpensAtTheConfiguredUrlAndHides() throws Exception {
        startGame();

        server.state().addForumUnread("42", 3);
        IJavaInterface.callApp("{\"msg\":\"forumSetCallback\"}");
        IJavaInterface.callApp("{\"msg\":\"forumLogin\",\"app_id\":\"1001\",\"app_uid\":\"100001\",\"app_token\":\"t\","
                + "\"ext\":\"\",\"locale\":\"en\",\"env_id\":\"10001\",\"is_farlight\":true,\"role_id\":42}");
        assertTrue(out.toString(), waitFor("GET /forum/api/v1/public/config"));
        // The red-point poll finds the role's unread notifications: the game shows the red point.
        assertTrue(out.toString(), waitFor("msgCallback 53 1"));
        IJavaInterface.callApp("{\"msg\":\"showForum\",\"url\":\"\",\"ext\":\"\",\"vertical\":true}");
        LilithForumMainActivity forum = waitForActivity(LilithForumMainActivity.class, 10_000);
        assertNotNull(out.toString(), forum);
        android.webkit.WebView page = SwitchAccountTest.views(forum, android.webkit.WebView.class).get(0);
        assertTrue(Shadows.shadowOf(page).getLastLoadedUrl(), Shadows.shadowOf(page).getLastLoadedUrl().startsWith(server.baseUrl() + "/forum"));
        // Opening the forum takes the red point away.
        assertTrue(out.toString(), waitFor("msgCallback 53 2"));
        IJavaInterface.callApp("{\"msg\":\"hideForum\"}");
        pump();
        assertTrue(forum.isFinishing());
    }
}
