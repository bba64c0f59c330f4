package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnotra.sdk.account.base.manager.UserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The logged-in player's data on the SDK's servers: custom data saved (58) and loaded back (43),
 * the player's LAB experiment group (47), and a file uploaded to FAU (52) whose URL serves it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDataTest extends ProgramTest {

    @Test
    public void customDataLabAndUploadAnswerTheGame() throws Exception {
        startGame();

        // Before login there is no player to keep data for.
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_GET_CUSTOM_DATA);
        assertTrue(out.toString(), waitFor("msgCallback 43 fail {}"));

        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_LOGIN);
        assertTrue(out.toString(), waitFor("msgCallback 1 success"));

        IJavaInterface.callApp("{\"msg\":\"setCustomData\",\"data\":\"{\\\"level\\\":\\\"7\\\",\\\"name\\\":\\\"a b\\\"}\"}");
        assertTrue(out.toString(), waitFor("msgCallback 58 success"));
        forget();
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_GET_CUSTOM_DATA);
        assertTrue(out.toString(), waitFor("msgCallback 43 success {"));
        JSONObject data = json("msgCallback 43 success (\\{.*\\})");
        assertEquals("7", data.getString("level"));
        assertEquals("a b", data.getString("name"));

        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_LAB_DATA, "exp_shop", "{\"region\":\"eu\"}", "price");
        assertTrue(out.toString(), waitFor("msgCallback 47 success {"));
        JSONObject lab = json("msgCallback 47 success (\\{.*\\})");
        assertEquals("exp_shop", lab.getString("apikey"));
        assertTrue(lab.toString(), lab.getString("group").matches("[AB]"));

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "replay.txt");
        Files.write(file.toPath(), "round 3 replay".getBytes(StandardCharsets.UTF_8));
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_FAU_UPLOAD_FILE, file.getPath(), String.valueOf(file.length()));
        assertTrue(out.toString(), waitFor("msgCallback 52 success http"));
        Matcher url = Pattern.compile("msgCallback 52 success (\\S+)").matcher(out.toString());
        assertTrue(url.find());
        try (InputStream in = new URL(url.group(1)).openStream()) {
            assertEquals("round 3 replay", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // A size that is not the file's is refused before any upload.
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_FAU_UPLOAD_FILE, file.getPath(), "1");
        assertTrue(out.toString(), waitFor("msgCallback 52 fail"));

        // Once the session has ended on the server (a logout elsewhere), the kv server refuses the
        // load, and the game gets a failure rather than an empty success.
        String token = UserManager.getInstance().getCurrentUser().getAppToken();
        assertTrue(server.state().revoke(token));
        forget();
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_GET_CUSTOM_DATA);
        assertTrue(out.toString(), waitFor("msgCallback 43 fail"));
    }

    private JSONObject json(String regex) throws Exception {
        Matcher m = Pattern.compile(regex).matcher(out.toString());
        assertTrue(out.toString(), m.find());
        return new JSONObject(m.group(1));
    }
}
