/*
 * Logs in as a guest, then calls the compliance service's identify twice with the same name and
 * two id numbers. One shared IdentifyCallback collects both outcomes. The callback writes into the
 * result buffer and keeps the user it receives. The first outcome is therefore read right after
 * the call. The second is awaited through the server's "identified " output line and then by
 * pumping until the callback has written.
 */
package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.compliance.ComplianceServiceFactory;
import com.galnotra.sdk.compliance.identify.interfaces.IIdentifyParams;
import com.galnotra.sdk.compliance.identify.interfaces.IdentifyCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Real-name identify through the compliance service after login: an id number that fails its
 * check is refused by the SDK's own check (40000002) without a request; a valid one is sent
 * encoded, the server keeps it and the current user becomes identified with the age level.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentifyTest extends ProgramTest {
    /**
     * Collects "success", or "fail" plus the error code. It is cleared between the two identify
     * calls.
     */
    private final StringBuilder result = new StringBuilder();
    /**
     * Set only by onSuccess.
     */
    private User identified;

    @Test
    public void invalidIdIsRefusedAndAValidOneIdentifiesTheUser() throws Exception {
        startAndLoginGuest();

        ComplianceServiceFactory.getInstance().identify(game, params("Tran Van A", "110101201501010012"), callback);
        // The refusal is read with no wait, so it is expected before identify returns.
        assertEquals("fail 40000002", result.toString());
        // No identify request may have reached the server.
        assertFalse(out.toString().contains("/compliance/identify"));

        result.setLength(0);
        ComplianceServiceFactory.getInstance().identify(game, params("Tran Van A", "110101201501010011"), callback);
        assertTrue(out.toString(), waitFor("identified "));
        // Pumps the main looper for up to 10 s until the callback has written.
        long end = System.currentTimeMillis() + 10_000;
        while (result.length() == 0 && System.currentTimeMillis() < end) {
            pump();
            Thread.sleep(50);
        }
        assertEquals("success", result.toString());
        assertTrue(identified.userInfo.isIdentified());
        assertEquals(2, identified.userInfo.getAgeLevel());
    }

    private final IdentifyCallback callback = new IdentifyCallback() {
        @Override
        public void onSuccess(User user) {
            identified = user;
            result.append("success");
        }

        @Override
        public void onFail(int errCode, String errMsg) {
            result.append("fail ").append(errCode);
        }
    };

    /**
     * Each getter returns the value captured when the params were built.
     */
    private static IIdentifyParams params(String name, String id) {
        return new IIdentifyParams() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getIdNumber() {
                return id;
            }
        };
    }
}
