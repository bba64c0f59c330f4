package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solravik.igame.tools.CommandLineUtil;
import com.solravik.igame.tools.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine's graphics command line from the game: graphicInit reads Graphics.json and keeps a
 * choice for each feature, graphicManualSet and graphicUpdate change them, graphicClear drops them
 * so the next start reads Graphics.json again.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphicsConfigTest extends ProgramTest {

    @Test
    public void graphicsCommandsKeepTheCommandLine() throws Exception {
        startGame();
        Context context = RuntimeEnvironment.getApplication();
        CommandLineUtil commandLine = CommandLineUtil.getInstance();

        IJavaInterface.callApp("{\"msg\":\"graphicInit\"}");
        assertTrue(SharePreferenceUtil.contains(context, "vulkan"));
        assertTrue(SharePreferenceUtil.contains(context, "gfx-jobs"));
        // No GPU of this device is listed for GPU skinning.
        assertEquals("", SharePreferenceUtil.getString(context, "gpu-skinning", null));

        IJavaInterface.callApp("{\"msg\":\"graphicManualSet\",\"feature\":\"gpu-skinning\",\"argument\":\" -enable-gpu-skinning\"}");
        assertEquals(" -enable-gpu-skinning", commandLine.ProcessPlayerCommandLineArgument());

        // A config that is not in the Graphics.json layout changes nothing; one that is does.
        IJavaInterface.callApp("{\"msg\":\"graphicUpdate\",\"graphic\":\"{\\\"iOS\\\":{}}\"}");
        assertEquals(" -enable-gpu-skinning", commandLine.ProcessPlayerCommandLineArgument());
        IJavaInterface.callApp("{\"msg\":\"graphicUpdate\",\"graphic\":\"{\\\"Android\\\":{\\\"command_line\\\":"
                + "[{\\\"name\\\":\\\"gpu-skinning\\\",\\\"enabled\\\":false}]}}\"}");
        assertEquals("", commandLine.ProcessPlayerCommandLineArgument());

        IJavaInterface.callApp("{\"msg\":\"graphicClear\"}");
        assertFalse(SharePreferenceUtil.contains(context, "vulkan"));
        assertFalse(SharePreferenceUtil.contains(context, "gpu-skinning"));
    }
}
