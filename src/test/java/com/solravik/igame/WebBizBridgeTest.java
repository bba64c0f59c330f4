package com.solravik.igame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galnotra.sdk.account.ui.BindActivity;
import com.galnotra.sdk.account.ui.SwitchAccountActivity;
import com.galnotra.sdk.base.web.SDKFullScreenWebActivity;
import com.galnotra.sdk.webkit.LLWebJSBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The business bridge of the SDK's web page: a logged-in user's page opens the bind screen and the
 * switch-account screen through the SDK calls they name.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBizBridgeTest extends ProgramTest {

    @Test
    public void pageOpensBindAndSwitchAccount() throws Exception {
        launch(new Intent(RuntimeEnvironment.getApplication(), IGameActivity.class));
        acceptAgreement();
        assertTrue(out.toString(), waitFor("msgCallback 3 success"));
        IJavaInterface.sendMessage(MessageHandler.MSG_CODE_LOGIN);
        assertTrue(out.toString(), waitFor("msgCallback 1 success"));
        IJavaInterface.callApp("{\"msg\":\"showSDKWebview\",\"url\":\"" + server.baseUrl() + "/agreement/10001/en.html\"}");
        SDKFullScreenWebActivity page = waitForActivity(SDKFullScreenWebActivity.class, 10_000);
        assertNotNull(out.toString(), page);
        LLWebJSBridge bridge = (LLWebJSBridge) Shadows.shadowOf(page.getWebView()).getJavascriptInterface("parkJSBridge");

        bridge.openNativeBindView("{\"func\":\"cb1\"}");
        assertNotNull(out.toString(), waitForActivity(BindActivity.class, 10_000));
        bridge.openNativeSwitchAccountView("{\"func\":\"cb2\"}");
        assertNotNull(out.toString(), waitForActivity(SwitchAccountActivity.class, 10_000));
    }
}
