// Stand-in for the Aliyun SLS network-diagnosis module (com.aliyun.sls.android.network_diagnosis.NetworkDiagnosis): only the members the SDK calls.
package com.aliyun.sls.android.network_diagnosis;

import com.aliyun.sls.android.producer.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs probes on a background thread with the JVM's own means (reachability, TCP connect, the
 * system resolver, HTTP GET). Each result, as JSON, goes to the callback and to the reporter that
 * SLSAndroid sets (with the extensions added).
 */
public class NetworkDiagnosis implements INetworkDiagnosis {

    /** Receives each result record; set by SLSAndroid. */
    public interface Reporter {
        void report(Log log);
    }

    private static final NetworkDiagnosis INSTANCE = new NetworkDiagnosis();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "sls-network-diagnosis");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, String> extensions = new LinkedHashMap<>();
    private volatile boolean multiplePortsDetect;
    private volatile String policyDomain;
    private volatile Reporter reporter;

    public static NetworkDiagnosis getInstance() {
        return INSTANCE;
    }

    public void setReporter(Reporter reporter) {
        this.reporter = reporter;
    }

    public void setMultiplePortsDetect(boolean enable) {
        multiplePortsDetect = enable;
    }

    public void setPolicyDomain(String domain) {
        policyDomain = domain;
    }

    public synchronized void updateExtensions(Map<String, String> extension) {
        if (extension != null) {
            extensions.putAll(extension);
        }
    }

    public void ping(String domain, int size, int maxTimes, int timeout, Callback callback) {
        run(Type.PING, () -> {
            JSONObject json = base(Type.PING, domain);
            // The stub only writes size into the JSON and probes with InetAddress.isReachable, so
            // no packet of that size is sent, unlike the real module, whose ping sends packets of
            // the requested size.
            InetAddress address = InetAddress.getByName(domain);
            json.put("host_ip", address.getHostAddress());
            json.put("size", size);
            probeStats(json, maxTimes, () -> address.isReachable(timeout));
            return json;
        }, callback, null);
    }

    public void tcpPing(TcpPingRequest request, Callback2 callback) {
        run(Type.TCPPING, () -> {
            JSONObject json = base(Type.TCPPING, request.domain);
            json.put("port", request.port);
            probeStats(json, request.maxTimes, () -> {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(request.domain, request.port), request.timeout);
                    if (request.payload != null && !request.payload.isEmpty()) {
                        OutputStream out = socket.getOutputStream();
                        out.write(request.payload.getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                    return true;
                }
            });
            return json;
        }, null, callback);
    }

    public void mtr(String domain, int maxTTL, int maxPaths, int maxTimes, int timeout, Callback callback) {
        MtrRequest request = new MtrRequest();
        request.domain = domain;
        request.maxTTL = maxTTL;
        request.maxPaths = maxPaths;
        request.maxTimes = maxTimes;
        request.timeout = timeout;
        run(Type.MTR, () -> mtrJson(request), callback, null);
    }

    public void mtr(MtrRequest request, Callback2 callback) {
        run(Type.MTR, () -> mtrJson(request), null, callback);
    }

    public void dns(String nameServer, String domain, String type, int timeout, Callback callback) {
        run(Type.DNS, () -> {
            JSONObject json = base(Type.DNS, domain);
            json.put("name_server", nameServer == null ? "" : nameServer);
            json.put("record_type", type == null ? "A" : type);
            long start = System.currentTimeMillis();
            // The stub looks the name up through the system resolver, so nameServer is ignored and
            // type only filters IPv4 or IPv6 answers, unlike the real module, which queries the
            // given name server for that record type.
            InetAddress[] all = InetAddress.getAllByName(domain);
            json.put("latency", System.currentTimeMillis() - start);
            JSONArray answers = new JSONArray();
            for (InetAddress address : all) {
                boolean v6 = address instanceof Inet6Address;
                if ("AAAA".equalsIgnoreCase(type) ? v6 : (address instanceof Inet4Address)) {
                    answers.put(address.getHostAddress());
                }
            }
            json.put("answers", answers);
            return json;
        }, callback, null);
    }

    public void http(String url, Callback callback) {
        run(Type.HTTP, () -> {
            JSONObject json = base(Type.HTTP, url);
            long start = System.currentTimeMillis();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                int code = conn.getResponseCode();
                json.put("http_code", code);
                json.put("content_length", conn.getContentLengthLong());
            } finally {
                conn.disconnect();
            }
            json.put("latency", System.currentTimeMillis() - start);
            return json;
        }, callback, null);
    }

    public void tag(String tag, Callback2 callback) {
        run(Type.TAG, () -> {
            JSONObject json = base(Type.TAG, "");
            json.put("tag", tag == null ? "" : tag);
            return json;
        }, null, callback);
    }

    private interface Probe {
        JSONObject run() throws Exception;
    }

    private interface Attempt {
        boolean run() throws Exception;
    }

    private JSONObject base(Type type, String target) throws Exception {
        JSONObject json = new JSONObject();
        json.put("method", type.value);
        json.put("host", target == null ? "" : target);
        json.put("multiple_ports_detect", multiplePortsDetect);
        if (policyDomain != null) {
            json.put("policy_domain", policyDomain);
        }
        return json;
    }

    /**
     * Times each attempt; counts, loss and min/avg/max latency (ms) of the successful ones.
     */
    private static void probeStats(JSONObject json, int times, Attempt attempt) throws Exception {
        int count = Math.max(times, 1);
        int success = 0;
        long min = Long.MAX_VALUE, max = 0, sum = 0;
        for (int i = 0; i < count; i++) {
            long start = System.nanoTime();
            boolean ok;
            try {
                ok = attempt.run();
            } catch (Exception e) {
                ok = false;
            }
            long ms = (System.nanoTime() - start) / 1_000_000;
            if (ok) {
                success++;
                min = Math.min(min, ms);
                max = Math.max(max, ms);
                sum += ms;
            }
        }
        json.put("count", count);
        json.put("success", success);
        json.put("loss", (count - success) / (double) count);
        json.put("latency_min", success > 0 ? min : 0);
        json.put("latency_max", max);
        json.put("latency_avg", success > 0 ? sum / (double) success : 0);
    }

    /**
     * Without raw sockets no intermediate hop can be seen: the path holds the destination only.
     */
    private JSONObject mtrJson(MtrRequest request) throws Exception {
        JSONObject json = base(Type.MTR, request.domain);
        // The stub only records the protocol and ignores maxPaths, and every probe uses
        // isReachable, unlike the real module, which probes with ICMP or UDP as chosen.
        json.put("protocol", request.protocol == null ? "ALL" : request.protocol.name());
        json.put("max_ttl", request.maxTTL);
        InetAddress address = InetAddress.getByName(request.domain);
        JSONObject hop = new JSONObject();
        hop.put("ip", address.getHostAddress());
        probeStats(hop, request.maxTimes, () -> address.isReachable(request.timeout));
        JSONArray paths = new JSONArray();
        paths.put(new JSONObject().put("hops", new JSONArray().put(hop)));
        json.put("paths", paths);
        return json;
    }

    private void run(Type type, Probe probe, Callback callback, Callback2 callback2) {
        executor.execute(() -> {
            String content;
            String error = "";
            try {
                content = probe.run().toString();
            } catch (Exception e) {
                error = String.valueOf(e.getMessage());
                content = "{\"method\":\"" + type.value + "\",\"error\":" + JSONObject.quote(error) + "}";
            }
            report(type, content);
            if (callback != null) {
                callback.onComplete(type, content);
            }
            if (callback2 != null) {
                callback2.onComplete(new Response(type, content, error));
            }
        });
    }

    private void report(Type type, String content) {
        Reporter r = reporter;
        if (r == null) {
            return;
        }
        Log log = new Log();
        log.putContent("type", type.value);
        log.putContent("content", content);
        synchronized (this) {
            log.putContents(extensions);
        }
        r.report(log);
    }
}
