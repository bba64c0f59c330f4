package com.solravik.igame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galnotra.sdk.account.AccountService;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.spi.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game's role (callApp reportRoleInfo) becomes the current role of the account, the one the
 * game tracker's log parameters (role_id, server_id) are read from.
 */
@RunWith(RobolectricTestRunner.class)
public class RoleInfoTest extends ProgramTest {

    @Test
    public void reportedRoleBecomesTheCurrentRole() throws Exception {
        launch(new Intent(RuntimeEnvironment.getApplication(), IGameActivity.class));
        acceptAgreement();
        assertTrue(out.toString(), waitFor("msgCallback 3 success"));
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_LOGIN);
        assertTrue(out.toString(), waitFor("msgCallback 1 success"));

        IJavaInterface.callApp("{\"msg\":\"reportRoleInfo\",\"roleInfo\":\"{\\\"roleId\\\":\\\"r-42\\\",\\\"roleName\\\":\\\"Ayla\\\","
                + "\\\"serverId\\\":\\\"7\\\",\\\"serverName\\\":\\\"Seven\\\",\\\"level\\\":\\\"12\\\",\\\"eventType\\\":\\\"1\\\"}\"}");
        pump();

        RoleInfo role = ServiceManager.getInstance().get(AccountService.class).getCurrentRoleInfo();
        assertEquals("r-42", role.getRoleId());
        assertEquals("Ayla", role.getRoleName());
        assertEquals("7", role.getServerIdForReport());
        assertEquals(12, role.getLevel());
    }
}
