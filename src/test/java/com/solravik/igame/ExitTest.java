package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Exit from the game (code 67) finishes the game's activity and ends the process with
 * System.exit(0), which a security manager refuses here so that the test's JVM lives on.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitTest extends ProgramTest {

    @Test
    public void exitFinishesTheGameAndEndsTheProcess() throws Exception {
        startGame();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        Throwable refused = null;
        try {
            IJavaInterface.sendMessage(MessageHandler.MSG_CODE_EXIT);
            pump();
        } catch (RuntimeException e) {
            refused = e;
            while (refused != null && !(refused instanceof SecurityException)) {
                refused = refused.getCause();
            }
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals(out.toString(), "exit 0", refused == null ? null : refused.getMessage());
        assertTrue(game.isFinishing());
    }
}
