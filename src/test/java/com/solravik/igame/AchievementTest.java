package com.solravik.igame;

import static org.junit.Assert.assertTrue;

import com.galnotra.sdk.base.config.SDKConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localserver.ServerState;

/**
 * Achievements from the game (74 set steps, 75 load, 76 show) go to Play Games through the
 * achievement mapping of the parkway config. No Play Games app signs a player in here, so each
 * one that reaches Play Games answers the game as failed; one that is not in the mapping is
 * refused before it.
 */
@RunWith(RobolectricTestRunner.class)
public class AchievementTest extends ProgramTest {

    @Test
    public void achievementsReachPlayGamesAndAnswerTheGame() throws Exception {
        server.state().env("10001").achievements.put("first_win",
                new ServerState.Achievement("CgkI_first_win", "incremental", 5));
        startGame();
        awaitServedConfig(() -> SDKConfig.INSTANCE.getConfigParams().getAchievementConfig().containsKey("first_win"));

        // Zero steps is no change: success without Play Games, once the mapping is known.
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_SET_ACHIEVEMENT_STEPS, "first_win", "0");
        assertTrue(out.toString(), waitFor("msgCallback 74 success first_win"));
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_SET_ACHIEVEMENT_STEPS, "first_win", "3");
        assertTrue(out.toString(), waitFor("msgCallback 74 fail first_win"));
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_SET_ACHIEVEMENT_STEPS, "no_such", "1");
        assertTrue(out.toString(), waitFor("msgCallback 74 fail no_such"));

        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_LOAD_ACHIEVEMENTS);
        assertTrue(out.toString(), waitFor("msgCallback 75 {}"));
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_SHOW_ACHIEVEMENTS);
        assertTrue(out.toString(), waitFor("msgCallback 76 fail"));
    }
}
