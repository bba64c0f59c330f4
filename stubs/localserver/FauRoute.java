/*
 * Stand-in for the FAU file upload service (the parkway config's fau_url): POST /fau/upload with a
 * multipart form whose "file" part is the file keeps the file and answers {"data":{"url":...}}, the
 * address it is served at (GET /fau/files/<md5 of the content>/<name>). A form without a file part
 * is refused with 400.
 */
package localserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public final class FauRoute implements Route {
    public static final String PREFIX = "/fau/";
    public static final String UPLOAD = PREFIX + "upload";
    private static final String FILES = PREFIX + "files/";

    private final Map<String, String> files = new HashMap<>();

    @Override
    public synchronized Reply handle(Request req, ServerState state, LocalSdkServer server) {
        if (req.path.startsWith(FILES)) {
            String content = files.get(req.path.substring(FILES.length()));
            return content == null ? Reply.notFound(req.path) : Reply.text(content);
        }
        if (!req.path.equals(UPLOAD) || !"POST".equals(req.method)) {
            return Reply.notFound(req.path);
        }
        // The form's boundary is its first line; the file part carries filename="...".
        String body = req.body;
        int lineEnd = body.indexOf("\r\n");
        int part = body.indexOf("name=\"file\"; filename=\"");
        int start = part < 0 ? -1 : body.indexOf("\r\n\r\n", part);
        int end = start < 0 || lineEnd < 0 ? -1 : body.indexOf("\r\n" + body.substring(0, lineEnd), start);
        if (end < 0) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "no file part");
            return Reply.json(400, error);
        }
        int nameStart = part + "name=\"file\"; filename=\"".length();
        String name = body.substring(nameStart, body.indexOf('"', nameStart));
        String content = body.substring(start + 4, end);
        String id = LabRoute.md5(content) + "/" + name;
        files.put(id, content);
        JsonObject data = new JsonObject();
        data.addProperty("url", server.baseUrl() + FILES + id);
        data.addProperty("size", content.length());
        JsonObject root = new JsonObject();
        root.add("data", data);
        return Reply.json(200, root);
    }
}
