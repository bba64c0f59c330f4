/*
 * Stand-in for the object storage that client logs are uploaded to (an OSS form POST). When the
 * operator asks an env's devices for their logs (Env.clientLogRequest, a create_time), the user
 * agreement answer carries client_log_upload_info: the upload host (here), a policy (key prefix and
 * expiry) and its signature. POST /oss/ with the form (key, OSSAccessKeyId, policy, Signature, file)
 * is taken only with a signature this server made for that policy, before its expiry and with a key
 * under its prefix; the stored zip is printed as "[localserver] oss <key> <bytes> bytes, entries: ...".
 */
package localserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class OssRoute implements Route {
    public static final String PREFIX = "/oss/";
    private static final String ACCESS_KEY_ID = "oss-client-log";
    private static final String SECRET = UUID.randomUUID().toString();

    /** The upload form for a device of the env, valid for ten minutes. */
    static JsonObject uploadInfo(LocalSdkServer server, ServerState.Env env) {
        long expire = System.currentTimeMillis() / 1000 + 600;
        JsonObject policy = new JsonObject();
        policy.addProperty("expiration", expire);
        policy.addProperty("key_prefix", "client_log/" + env.envId + "/");
        String encoded = Base64.getEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject info = new JsonObject();
        info.addProperty("upload_host", server.baseUrl() + PREFIX);
        info.addProperty("upload_policy", encoded);
        info.addProperty("upload_signature", LabRoute.md5(encoded + SECRET));
        info.addProperty("oss_access_key_id", ACCESS_KEY_ID);
        info.addProperty("upload_key_prefix", "client_log/" + env.envId + "/");
        info.addProperty("expire_time", expire);
        info.addProperty("create_time", String.valueOf(env.clientLogRequest));
        return info;
    }

    @Override
    public Reply handle(Request req, ServerState state, LocalSdkServer server) {
        if (!"POST".equals(req.method) || !req.path.equals(PREFIX)) {
            return Reply.notFound(req.path);
        }
        Map<String, byte[]> form = parts(req.raw);
        String policy = text(form.get("policy"));
        String key = text(form.get("key"));
        if (!ACCESS_KEY_ID.equals(text(form.get("OSSAccessKeyId"))) || !LabRoute.md5(policy + SECRET).equals(text(form.get("Signature")))) {
            return denied("SignatureDoesNotMatch");
        }
        JsonObject p = JsonParser.parseString(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8)).getAsJsonObject();
        if (p.get("expiration").getAsLong() <= System.currentTimeMillis() / 1000 || !key.startsWith(p.get("key_prefix").getAsString())
                || form.get("file") == null) {
            return denied("AccessDenied");
        }
        byte[] file = form.get("file");
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                entries.add(e.getName() + " (" + zip.readAllBytes().length + " bytes)");
            }
        } catch (IOException e) {
            return denied("InvalidZip");
        }
        server.print("oss " + key + " " + file.length + " bytes, entries: " + String.join(", ", entries));
        return Reply.json(204, new JsonObject());
    }

    private static Reply denied(String code) {
        JsonObject error = new JsonObject();
        error.addProperty("Code", code);
        return Reply.json(403, error);
    }

    private static String text(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart form by name; the boundary is the body's first line. */
    private static Map<String, byte[]> parts(byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String latin = new String(body, StandardCharsets.ISO_8859_1);
        int lineEnd = latin.indexOf("\r\n");
        if (lineEnd < 0) {
            return parts;
        }
        String boundary = latin.substring(0, lineEnd);
        int at = 0;
        while ((at = latin.indexOf(boundary + "\r\n", at)) >= 0) {
            int headEnd = latin.indexOf("\r\n\r\n", at);
            int next = latin.indexOf("\r\n" + boundary, headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = latin.substring(at, headEnd);
            int n = head.indexOf("name=\"");
            if (n >= 0) {
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                parts.put(name, java.util.Arrays.copyOfRange(body, headEnd + 4, next));
            }
            at = next + 2;
        }
        return parts;
    }
}
