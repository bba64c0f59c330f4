package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galnotra.sdk.compliance.useragreement.UserAgreementServiceFactory;
import com.galnotra.sdk.compliance.useragreement.UserAgreementStatus;
import com.galnotra.sdk.core.async.CallResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The agreement accepted at the start is kept per version: the same version checks as accepted,
 * and a new version on the server checks as versionUpdated, which the next start's init shows
 * the agreement for (a new process; within one the confirmed lifecycle is kept).
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementVersionTest extends ProgramTest {

    @Test
    public void acceptedVersionIsKeptAndANewOneIsAnUpdate() throws Exception {
        launch(new Intent(RuntimeEnvironment.getApplication(), IGameActivity.class));
        acceptAgreement();
        assertTrue(out.toString(), waitFor("msgCallback 3 success"));

        assertEquals(UserAgreementStatus.accepted(), check());
        server.state().env("10001").eulaVersion = 2;
        assertEquals(UserAgreementStatus.versionUpdated(), check());
    }

    private UserAgreementStatus check() throws InterruptedException {
        AtomicReference<CallResult<?, ?>> result = new AtomicReference<>();
        UserAgreementServiceFactory.getInstance().checkAgreementStatusAsync(RuntimeEnvironment.getApplication(), r -> result.set(r));
        long end = System.currentTimeMillis() + 10_000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            pump();
            Thread.sleep(20);
        }
        return (UserAgreementStatus) ((CallResult.Success<?>) result.get()).getData();
    }
}
