// Stand-in for the Aliyun SLS Android producer (com.aliyun.sls.android.producer.LogProducerClient): only the members the SDK calls.
package com.aliyun.sls.android.producer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Queues logs and sends them in batches from one background thread: as JSON over HTTP POST to the
 * configured endpoint, or appended as JSON lines to a local file when there is none. Each batch's
 * outcome goes to the callback.
 */
public class LogProducerClient {
    private static final int MAX_BATCH = 64;

    private final LogProducerConfig config;
    private final LogProducerCallback callback;
    private final LinkedBlockingQueue<Log> queue = new LinkedBlockingQueue<>();
    private volatile boolean destroyed;
    private final Thread worker;

    public LogProducerClient(LogProducerConfig config) throws LogProducerException {
        this(config, null);
    }

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        if (config == null) {
            throw new LogProducerException("config is null");
        }
        this.config = config;
        this.callback = callback;
        worker = new Thread(this::loop, "sls-producer-" + config.getLogstore());
        worker.setDaemon(true);
        worker.start();
    }

    public LogProducerResult addLog(Log log) {
        if (log == null) {
            return LogProducerResult.LOG_PRODUCER_INVALID;
        }
        if (destroyed) {
            return LogProducerResult.LOG_PRODUCER_DROP_ERROR;
        }
        // The stub's queue has no bound, so a full buffer never yields a drop here, unlike the
        // real producer, which drops logs past its buffer limit.
        queue.offer(log);
        return LogProducerResult.LOG_PRODUCER_OK;
    }

    /**
     * Stops taking logs; what is queued is still sent before the thread ends.
     */
    public void destroyLogProducer() {
        destroyed = true;
        worker.interrupt();
    }

    private void loop() {
        while (true) {
            List<Log> batch = new ArrayList<>();
            try {
                Log first = queue.poll(1, TimeUnit.SECONDS);
                if (first == null) {
                    if (destroyed) {
                        return;
                    }
                    continue;
                }
                batch.add(first);
            } catch (InterruptedException e) {
                if (queue.isEmpty()) {
                    return;
                }
            }
            queue.drainTo(batch, MAX_BATCH - batch.size());
            if (!batch.isEmpty()) {
                // The stub makes one attempt per batch and then discards it, unlike the real
                // producer, which retries failed sends.
                send(batch);
            }
        }
    }

    private void send(List<Log> batch) {
        byte[] body = toJson(batch).getBytes(StandardCharsets.UTF_8);
        String url = config.sendUrl();
        LogProducerResult result;
        String reqId = "";
        String error = "";
        if (url == null) {
            result = writeLocal(batch);
            if (!result.isLogProducerResultOk()) {
                error = "write local file failed";
            }
        } else {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("x-log-project", config.getProject());
                // The stub sends only the key id and signs nothing with the secret, unlike the
                // real producer, which signs each request.
                if (config.getAccessKeyId() != null) {
                    conn.setRequestProperty("x-log-accesskeyid", config.getAccessKeyId());
                }
                if (config.getSecurityToken() != null && !config.getSecurityToken().isEmpty()) {
                    conn.setRequestProperty("x-acs-security-token", config.getSecurityToken());
                }
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
                int code = conn.getResponseCode();
                String id = conn.getHeaderField("x-log-requestid");
                reqId = id == null ? "" : id;
                result = resultOf(code);
                if (!result.isLogProducerResultOk()) {
                    error = "http " + code + " " + readError(conn);
                }
            } catch (IOException e) {
                result = LogProducerResult.LOG_PRODUCER_SEND_NETWORK_ERROR;
                error = String.valueOf(e.getMessage());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        if (callback != null) {
            try {
                // The stub does not compress, so both sizes are the plain JSON body length, unlike
                // the real producer, which reports a separate compressed size.
                callback.onCall(result.getValue(), reqId, error, body.length, body.length);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private static LogProducerResult resultOf(int code) {
        if (code >= 200 && code < 300) {
            return LogProducerResult.LOG_PRODUCER_OK;
        }
        if (code == 401 || code == 403) {
            return LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED;
        }
        if (code == 400) {
            return LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID;
        }
        if (code == 429) {
            return LogProducerResult.LOG_PRODUCER_SEND_QUOTA_ERROR;
        }
        return LogProducerResult.LOG_PRODUCER_SEND_SERVER_ERROR;
    }

    private static String readError(HttpURLConnection conn) {
        try (InputStream in = conn.getErrorStream()) {
            if (in == null) {
                return "";
            }
            byte[] buf = new byte[512];
            int n = in.read(buf);
            return n > 0 ? new String(buf, 0, n, StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            return "";
        }
    }

    private LogProducerResult writeLocal(List<Log> batch) {
        File file = config.localFile();
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return LogProducerResult.LOG_PRODUCER_WRITE_ERROR;
        }
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            for (Log log : batch) {
                out.write((logJson(log).toString() + "\n").getBytes(StandardCharsets.UTF_8));
            }
            return LogProducerResult.LOG_PRODUCER_OK;
        } catch (IOException e) {
            return LogProducerResult.LOG_PRODUCER_WRITE_ERROR;
        }
    }

    private static JSONObject logJson(Log log) {
        JSONObject json = new JSONObject();
        try {
            json.put("__time__", log.getLogTime());
            for (Map.Entry<String, String> entry : log.getContent().entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception ignored) {
        }
        return json;
    }

    private String toJson(List<Log> batch) {
        JSONObject json = new JSONObject();
        try {
            json.put("__topic__", config.getTopic());
            json.put("__source__", "android");
            JSONObject tags = new JSONObject();
            for (Map.Entry<String, String> entry : config.getTags().entrySet()) {
                tags.put(entry.getKey(), entry.getValue());
            }
            json.put("__tags__", tags);
            JSONArray logs = new JSONArray();
            for (Log log : batch) {
                logs.put(logJson(log));
            }
            json.put("__logs__", logs);
        } catch (Exception ignored) {
        }
        return json.toString();
    }
}
