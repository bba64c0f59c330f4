package com.galnotra.sdk.base.strategy.pay.google.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.network.HttpsEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import localserver.LocalSdkServer;

/** Purchase verification (cmd 327): the same purchase confirmed again within five seconds is not sent twice. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayHandlerTest {

    @Test
    public void repeatedConfirmationOfOnePurchaseIsDropped() throws Exception {
        LocalSdkServer server = new LocalSdkServer(new PrintStream(new ByteArrayOutputStream(), true)).start(0);
        try {
            SDKConfig.INSTANCE.getConfigParams().setSdkHostList(Collections.singletonList(server.baseUrl()));
            Semaphore answers = new Semaphore(0);
            HttpsEngine.HttpRequestListener listener = new HttpsEngine.HttpRequestListener() {
                @Override
                public void onSuccess(int code, String result, Bundle extra) {
                    answers.release();
                }

                @Override
                public void onFail(int code, Exception e, Bundle extra) {
                    answers.release();
                }
            };
            GooglePayHandler handler = new GooglePayHandler();
            handler.confirmOrder(confirm("purchase-a"), listener);
            handler.confirmOrder(confirm("purchase-a"), listener);
            handler.confirmOrder(confirm("purchase-b"), listener);

            assertTrue(answers.tryAcquire(2, 10, TimeUnit.SECONDS));
            assertEquals(false, answers.tryAcquire(1, 2, TimeUnit.SECONDS));
        } finally {
            server.stop();
        }
    }

    private static Map<String, String> confirm(String data) {
        Map<String, String> params = new HashMap<>();
        params.put("data", data);
        params.put("sign", "s");
        return params;
    }
}
