/*
 * Stand-in for the SDK's server (the SDK server, its parkway config server and the ipv6 service):
 * one request as the stand-in sees it. Parameters from the query string, a form body and a JSON
 * body are merged into one map of strings (a JSON array or object stays its JSON text).
 */
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {
    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final Map<String, String> params;
    public final String body;
    /** The body as sent (a file upload is binary). */
    public final byte[] raw;
    public final String remoteAddress;
    private final Headers headers;

    Request(String method, String path, String rawQuery, String contentType, InputStream in, String remoteAddress,
            Headers headers) throws IOException {
        this.headers = headers;
        this.method = method;
        this.path = path;
        this.remoteAddress = remoteAddress;
        this.query = decodeForm(rawQuery);
        this.raw = readAll(in);
        this.body = new String(raw, StandardCharsets.UTF_8);
        this.params = new LinkedHashMap<>(query);
        String trimmed = body.trim();
        if (contentType != null && contentType.startsWith("multipart/")) {
            // A file upload: the route reads the parts from raw.
        } else if (contentType != null && contentType.contains("json") || trimmed.startsWith("{")) {
            if (!trimmed.isEmpty()) {
                JsonObject json = JsonParser.parseString(trimmed).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    JsonElement v = e.getValue();
                    params.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        } else {
            params.putAll(decodeForm(body));
        }
    }

    public String param(String... names) {
        for (String name : names) {
            String v = params.get(name);
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return null;
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    public long longParam(String name) {
        try {
            return Long.parseLong(param(name));
        } catch (Exception e) {
            return -1;
        }
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name));
        } catch (Exception e) {
            return def;
        }
    }

    private static Map<String, String> decodeForm(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
