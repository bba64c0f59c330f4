/*
 * Stand-in for the SDK's custom key-value server (/api/park/sdk/kvserver/user/customkv): POST
 * stores the value under the key for the logged-in user (app_uid and app_token in the JSON body),
 * GET answers the value kept for the user and key (app_uid and app_token in the query). The kv
 * server answers success with result code 200, as GameUserInfoManager expects; a bad session is
 * refused.
 */
package localserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public final class CustomDataRoute implements Route {
    public static final String PATH = "/api/park/sdk/kvserver/user/customkv";

    private final Map<String, String> values = new HashMap<>();

    @Override
    public synchronized Reply handle(Request req, ServerState state, LocalSdkServer server) {
        long uid = req.longParam("app_uid");
        String key = req.param("key");
        if (key == null) {
            return Reply.error(ServerError.BAD_PARAMS);
        }
        if (state.session(uid, req.param("app_token")) == null) {
            return Reply.error(ServerError.BAD_TOKEN);
        }
        String slot = uid + "/" + key;
        JsonObject data = new JsonObject();
        if ("POST".equals(req.method)) {
            String value = req.params.get("value");
            values.put(slot, value == null ? "" : value);
        } else {
            data.addProperty("key", key);
            data.addProperty("value", values.getOrDefault(slot, ""));
        }
        JsonObject result = new JsonObject();
        result.addProperty("code", 200);
        result.addProperty("msg", "ok");
        JsonObject root = new JsonObject();
        root.add("result", result);
        root.add("data", data);
        return Reply.json(200, root);
    }
}
