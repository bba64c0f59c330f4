/*
 * Runs LLCDiagnose end to end against loopback servers. A JDK HttpServer serves both the diagnosis
 * config and an HTTP check target, and a plain ServerSocket acts as the TCP peer. Results come
 * back through IProgress: Recorder stores them and releases a latch on onComplete or onError. Each
 * test waits on that latch with a timeout and then parses the result string as JSON. The cases are
 * a config fetched by URL, a config passed as text, a TCP reply longer than one read, and a config
 * without md5 and list.
 */
package com.seltavo.diagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.seltavo.base.prots.IProgress;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LLCDiagnoseTest {

    /** Collects what the library reports through IProgress. */
    static class Recorder implements IProgress {
        /**
         * Counted down by onComplete or onError, so the test can block on it instead of polling.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Starts at -1 so a run that never reports progress can be told apart from one reporting
         * 0.
         */
        volatile int lastProgress = -1;
        /**
         * The result and error fields are volatile so values written on a callback thread are
         * visible to the test thread.
         */
        volatile Object result;
        volatile int err;
        volatile String msg;

        @Override
        public void onProgress(int progress) {
            lastProgress = progress;
        }

        @Override
        public void onComplete(Object ret) {
            result = ret;
            done.countDown();
        }

        @Override
        public void onError(int err, String msg) {
            this.err = err;
            this.msg = msg;
            done.countDown();
        }
    }

    /**
     * Sends status 200 with the UTF-8 byte count as Content-Length, not the character count, then
     * closes the body stream to finish the exchange.
     */
    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    @Test
    public void diagnoseFromConfigUrlReportsDnsTcpHttpAndTraceRoute() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // TCP peer: answers the one message it gets with "echo:" + message, then closes.
        final ServerSocket tcpServer = new ServerSocket(0, 1, loopback);
        Thread tcpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = tcpServer.accept()) {
                    InputStream in = socket.getInputStream();
                    byte[] buf = new byte[64];
                    // A single read of up to 64 bytes, which holds "hello" whole, so n is its
                    // length.
                    int n = in.read(buf);
                    socket.getOutputStream().write(("echo:" + new String(buf, 0, n, StandardCharsets.UTF_8))
                            .getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                }
            }
        });
        // Daemon, so a peer still blocked in accept cannot keep the JVM running after the test.
        tcpThread.setDaemon(true);
        tcpThread.start();

        // Port 0 again; the port actually chosen is read back to build the URLs in the config.
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        final int httpPort = http.getAddress().getPort();
        final String config = new JSONObject()
                .put("desc", "loopback check")
                .put("md5", "m1")
                .put("list", new JSONArray()
                        .put(new JSONObject().put("type", "http").put("addr", "http://127.0.0.1:" + httpPort + "/ping")
                                .put("send_type", "GET").put("resp_type", "text"))
                        .put(new JSONObject().put("type", "tcp").put("addr", "127.0.0.1:" + tcpServer.getLocalPort())
                                .put("send", "hello").put("send_type", "text").put("timeout", 2000)))
                .toString();
        // /config returns the config text, and /ping answers "pong " plus the request method, so
        // the result shows which method the check used.
        http.createContext("/config", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, config);
            }
        });
        http.createContext("/ping", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, "pong " + exchange.getRequestMethod());
            }
        });
        http.start();
        try {
            Recorder recorder = new Recorder();
            // The uid and device id set here come back in the result as uid and device.
            LLCDiagnose.shared().config(42L, "device-1");
            LLCDiagnose.shared().diagnose("http://127.0.0.1:" + httpPort + "/config", recorder);

            // Up to 60 s for DNS, connects and the route trace; a false return means neither
            // callback fired.
            assertTrue("no result", recorder.done.await(60, TimeUnit.SECONDS));
            // The message carries err and msg, so a run that ended in onError shows why there is
            // no result.
            assertNotNull("error " + recorder.err + " " + recorder.msg, recorder.result);
            // A completed run must have reported progress 100 last.
            assertEquals(100, recorder.lastProgress);

            JSONObject result = new JSONObject((String) recorder.result);
            assertEquals(42L, result.getLong("uid"));
            assertEquals("device-1", result.getString("device"));
            assertEquals("loopback check", result.getString("desc"));
            JSONArray list = result.getJSONArray("list");
            assertEquals(2, list.length());
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.getJSONObject(i);
                // Each entry records the resolved address of its own host.
                assertEquals("127.0.0.1", entry.getString("dns_ret"));
                // One trace for the shared host; the second entry reuses its text.
                assertTrue(entry.getString("trace_route"), entry.getString("trace_route").contains("127.0.0.1"));
                if (entry.getString("type").equals("http")) {
                    assertEquals(200, entry.getInt("http_code"));
                    // The server sends no newline, so the trailing '\n' is added when the response
                    // body is read into http_data.
                    assertEquals("pong GET\n", entry.getString("http_data"));
                } else {
                    assertEquals("tcp", entry.getString("type"));
                    // "success" together with the echo shows the text was sent and the whole reply
                    // was read back.
                    assertEquals("success", entry.getString("connect_ret"));
                    assertEquals("echo:hello", entry.getString("resp_data"));
                }
            }
        } finally {
            // stop(0) closes at once without waiting for open exchanges; the finally block frees
            // both ports even when an assertion fails.
            http.stop(0);
            tcpServer.close();
        }
    }

    @Test
    public void tcpReplyLongerThanOneReadReachesTheResultWhole() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        StringBuilder text = new StringBuilder();
        // 300 entries of "lineN;" add up to 2290 bytes (10 of 6, 90 of 7, 200 of 8), far more than
        // 64 bytes, so the result is whole only if the library keeps reading past the first chunk.
        for (int i = 0; i < 300; i++) {
            text.append("line").append(i).append(';');
        }
        final String longReply = text.toString();
        // TCP peer: answers the one message it gets with a reply of about 2.5 KB, then closes.
        final ServerSocket tcpServer = new ServerSocket(0, 1, loopback);
        Thread tcpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = tcpServer.accept()) {
                    // The request is read and discarded; the reply does not depend on it.
                    socket.getInputStream().read(new byte[64]);
                    socket.getOutputStream().write(longReply.getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                }
            }
        });
        tcpThread.setDaemon(true);
        tcpThread.start();
        try {
            Recorder recorder = new Recorder();
            // diagnoseForLocalConfig takes the config text directly, so no HTTP server is needed
            // here.
            LLCDiagnose.shared().diagnoseForLocalConfig(new JSONObject()
                    .put("desc", "long reply")
                    .put("md5", "m2")
                    .put("list", new JSONArray()
                            .put(new JSONObject().put("type", "tcp").put("addr", "127.0.0.1:" + tcpServer.getLocalPort())
                                    .put("send", "hello").put("send_type", "text").put("timeout", 2000)))
                    .toString(), recorder);

            assertTrue("no result", recorder.done.await(60, TimeUnit.SECONDS));
            assertNotNull("error " + recorder.err + " " + recorder.msg, recorder.result);
            JSONObject entry = new JSONObject((String) recorder.result).getJSONArray("list").getJSONObject(0);
            assertEquals(longReply, entry.getString("resp_data"));
        } finally {
            tcpServer.close();
        }
    }

    @Test
    public void unparsableLocalConfigReportsParseError() throws Exception {
        Recorder recorder = new Recorder();
        // A config holding only desc reaches onError instead of running any check.
        LLCDiagnose.shared().diagnoseForLocalConfig("{\"desc\":\"no md5 and no list\"}", recorder);

        // A shorter wait is enough because no network step runs before the parse fails.
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        // Both the code and the message must match CDN_FILE_PARSED_FAILED, which rules out any
        // other failure path.
        assertEquals(LLCDiagnoseEnum.CDN_FILE_PARSED_FAILED.getErr(), recorder.err);
        assertEquals(LLCDiagnoseEnum.CDN_FILE_PARSED_FAILED.getMsg(), recorder.msg);
    }
}
