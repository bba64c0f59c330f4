/*
 * Stand-in for the SDK's server: an answer, in the envelopes the SDK parses (JsonResponse):
 * v2 {"result":{"code":0,"msg":"ok"},"data":{...}} for /v2/api/ and /api/park/sdk/ paths,
 * v1 (the body is the data; an error is {"error":{"code":n,"message":"..."}}) for the others.
 */
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Reply {
    public final int status;
    public final String body;
    public final String contentType;

    private Reply(int status, String body) {
        this(status, body, "application/json; charset=utf-8");
    }

    private Reply(int status, String body, String contentType) {
        this.status = status;
        this.body = body;
        this.contentType = contentType;
    }

    public static Reply html(String html) {
        return new Reply(200, html, "text/html; charset=utf-8");
    }

    public static Reply text(String text) {
        return new Reply(200, text, "text/plain; charset=utf-8");
    }

    public static Reply json(int status, JsonElement body) {
        return new Reply(status, body.toString());
    }

    public static Reply ok(JsonObject data) {
        JsonObject root = new JsonObject();
        root.add("result", result(0, "ok"));
        root.add("data", data == null ? new JsonObject() : data);
        return json(200, root);
    }

    /** A server-side refusal: HTTP 200 with a non-zero result code, as the SDK expects. */
    public static Reply error(ServerError error) {
        JsonObject root = new JsonObject();
        root.add("result", result(error.code, error.msg));
        return json(200, root);
    }

    public static Reply v1(JsonObject data) {
        return json(200, data);
    }

    public static Reply v1Error(ServerError error) {
        JsonObject err = new JsonObject();
        err.addProperty("code", error.code);
        err.addProperty("message", error.msg);
        JsonObject root = new JsonObject();
        root.add("error", err);
        return json(200, root);
    }

    public static Reply notFound(String path) {
        return new Reply(404, "{\"error\":{\"code\":404,\"message\":\"no such path " + path.replace("\"", "") + "\"}}");
    }

    private static JsonObject result(int code, String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        return result;
    }
}
