package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galnotra.sdk.special.uiless.UILessRealNameActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalSdkServer;
import localserver.Reply;
import localserver.Request;

/**
 * The UI-less real-name form (Vietnam), started by its intent for the logged-in user: it sends the
 * name, the ID number and the dates (as yyyyMMdd) to real-name verification and closes on success.
 */
@RunWith(RobolectricTestRunner.class)
public class UILessRealNameTest extends ProgramTest {

    @Test
    public void formSendsNameIdAndDates() throws Exception {
        AtomicReference<Request> sent = new AtomicReference<>();
        server.route(LocalSdkServer.cmd(300), (req, state, srv) -> {
            sent.set(req);
            JsonObject data = new JsonObject();
            data.addProperty("is_rn", true);
            return Reply.ok(data);
        });
        startAndLoginGuest();

        UILessRealNameActivity form = (UILessRealNameActivity) launch(
                new Intent(RuntimeEnvironment.getApplication(), UILessRealNameActivity.class));
        assertNotNull(form);
        form.nameEdit.setText("Nguyen Van A");
        form.idNumberEdit.setText("123456789");
        form.birthdayText.setText("07-03-1990");
        form.birthdayDateText.setText("01-02-2010");
        form.nextButton.performClick();
        long end = System.currentTimeMillis() + 20_000;
        while (!form.isFinishing() && System.currentTimeMillis() < end) {
            pump();
            Thread.sleep(50);
        }
        assertTrue(out.toString(), form.isFinishing());
        Request req = sent.get();
        assertEquals("Nguyen Van A", req.param("name"));
        assertEquals("123456789", req.param("id_card"));
        assertEquals("19900307", req.param("birthday"));
        assertEquals("20100201", req.param("id_date"));
    }
}
