/*
 * Stand-in for the SLS token service of the SDK's server and for the Aliyun SLS log service it hands
 * out. POST /v2/api/sdk/log/sls_token (app_id, install_id) issues a fresh key pair and security token
 * for the env's projects, with the endpoint pointing back here; POST /sls/logstores/<logstore>/track
 * (the producer's batch: __logs__) takes logs only with a key this server issued and still keeps
 * (ServerState.slsKeys; x-log-accesskeyid, else 401) and prints each log as
 * "[localserver] sls <logstore> <log JSON>".
 */
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


public final class SlsRoute implements Route {
    public static final String TOKEN = "/v2/api/sdk/log/sls_token";
    public static final String PREFIX = "/sls/";
    private static final String TRACK = "/track";


    /** Answers the token path and the log service under /sls/. */
    void register(LocalSdkServer server) {
        server.route(TOKEN, this).route(PREFIX, this);
    }

    @Override
    public synchronized Reply handle(Request req, ServerState state, LocalSdkServer server) {
        if (req.path.equals(TOKEN)) {
            return token(req, state, server);
        }
        String logstore = req.path.startsWith(PREFIX + "logstores/") && req.path.endsWith(TRACK)
                ? req.path.substring((PREFIX + "logstores/").length(), req.path.length() - TRACK.length()) : null;
        if (logstore == null || !"POST".equals(req.method)) {
            return Reply.notFound(req.path);
        }
        if (!state.slsKeys.contains(req.header("x-log-accesskeyid"))) {
            JsonObject error = new JsonObject();
            error.addProperty("errorCode", "Unauthorized");
            return Reply.json(401, error);
        }
        JsonObject batch = JsonParser.parseString(req.body).getAsJsonObject();
        int count = 0;
        for (JsonElement log : batch.getAsJsonArray("__logs__")) {
            server.print("sls " + logstore + " " + log);
            count++;
        }
        JsonObject ok = new JsonObject();
        ok.addProperty("accepted", count);
        return Reply.json(200, ok);
    }

    private Reply token(Request req, ServerState state, LocalSdkServer server) {
        ServerState.Env env = state.envOrDefault(req.param("env_id"));
        String appId = req.param("app_id");
        if (env == null || appId == null || !appId.equals(env.appId) || req.param("install_id") == null) {
            return Reply.error(ServerError.BAD_PARAMS);
        }
        String keyId = "STS." + state.randomHex(8);
        state.slsKeys.add(keyId);
        String endpoint = server.baseUrl() + PREFIX;
        JsonObject data = new JsonObject();
        data.addProperty("access_key_id", keyId);
        data.addProperty("access_key_secret", state.randomHex(16));
        data.addProperty("security_token", state.randomHex(24));
        data.addProperty("expiration_seconds", "3600");
        data.addProperty("endpoint", endpoint);
        data.addProperty("expedite_endpoint", endpoint);
        data.addProperty("project", "sdk-" + appId);
        data.addProperty("logstore", "sdk");
        data.addProperty("sdk_error_logstore", "sdk_error");
        data.addProperty("project_game", "game-" + env.gameId);
        data.addProperty("logstore_game", "game");
        data.addProperty("dgc_project_name", "sdk-" + appId);
        data.addProperty("dgc_log_store_name", "diagnose");
        data.addProperty("ipa_project", "ipa-" + appId);
        data.addProperty("ipa_endpoint", endpoint);
        data.addProperty("ipa_secret_key", state.randomHex(16));
        return Reply.ok(data);
    }

}
