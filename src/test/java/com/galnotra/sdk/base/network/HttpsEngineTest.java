package com.galnotra.sdk.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.BaseProtoHandler;
import com.galnotra.sdk.common.constant.HttpsConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.LocalSdkServer;

/**
 * The engine reaches the configured SDK host over plain http on its own port, and a refusal in the
 * v2 envelope travels BaseProtoHandler's error path with the server's code.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpsEngineTest {
    private LocalSdkServer server;
    private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        server = new LocalSdkServer(new PrintStream(serverLog, true)).start(0);
        SDKConfig.INSTANCE.getConfigParams().setSdkHostList(Collections.singletonList(server.baseUrl()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void v2ErrorEnvelopeTakesTheErrorPath() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final Object[] got = new Object[2];
        BaseProtoHandler handler = new BaseProtoHandler() {
            @Override
            protected void onReceive(int cmd, Map<String, String> params, Bundle extra, boolean success, int errCode, JSONObject data) {
                got[0] = success;
                got[1] = errCode;
                done.countDown();
            }
        };
        String path = HttpsConstants.CMD_FILE_MAP.get(8);
        Map<String, String> params = new HashMap<>();
        params.put("app_uid", "42");
        params.put("app_token", "not-a-session");

        HttpsEngine.getInstance().postHttpsRequestAsyncWithoutCommonParams(path, params, null,
                new ProxyCheckRequestListener(handler.new ProtoRequestListener(8, params), server.port(), path, params, false));

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertFalse((Boolean) got[0]);
        assertEquals(10010004, got[1]);
        assertTrue(serverLog.toString().contains("POST " + path + " -> 200"));
    }
}
