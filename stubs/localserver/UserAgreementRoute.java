/*
 * Stand-in for the SDK's server: the user agreement (EULA) of an env (cmd 610) and its acceptance
 * (POST /v2/api/sdk/compliance/user_agreement/accept with eula_version). The agreement is kept per
 * env (id, version, EEA flag); acceptance is kept per device (install_id) and per user
 * (plat_open_id entries "appId-appUid"); 610 also answers the version that device or user accepted.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public final class UserAgreementRoute implements Route {
    private static final String[] LANGS = {"en", "zh_CN", "ja", "ko"};

    @Override
    public Reply handle(Request req, ServerState state, LocalSdkServer server) {
        ServerState.Env env = state.envOrDefault(req.param("env_id"));
        if (env == null) {
            return Reply.error(ServerError.UNKNOWN_ENV);
        }
        List<String> who = subjects(req);
        if (req.path.equals(LocalSdkServer.PATH_AGREEMENT_ACCEPT)) {
            if (who.isEmpty()) {
                return Reply.error(ServerError.BAD_PARAMS);
            }
            int version = req.intParam("eula_version", env.eulaVersion);
            for (String w : who) {
                state.acceptAgreement(w, version);
            }
        }
        int accepted = 0;
        for (String w : who) {
            accepted = Math.max(accepted, state.acceptedAgreement(w));
        }
        JsonObject data = new JsonObject();
        data.addProperty("eula_id", "eula-" + env.envId);
        data.addProperty("eula_version", env.eulaVersion);
        JsonObject urls = new JsonObject();
        for (String lang : LANGS) {
            urls.addProperty(lang, server.baseUrl() + "/agreement/" + env.envId + "/" + lang + ".html");
        }
        data.add("eula_url_info", urls);
        data.addProperty("is_eea", env.eea);
        data.addProperty("accepted_version", accepted);
        if (env.clientLogRequest > 0) {
            data.add("client_log_upload_info", OssRoute.uploadInfo(server, env));
        }
        return Reply.ok(data);
    }

    /** install_id and every plat_open_id of the request. */
    private static List<String> subjects(Request req) {
        List<String> who = new ArrayList<>();
        String install = req.param("install_id");
        if (install != null) {
            who.add("device:" + install);
        }
        String open = req.param("plat_open_id");
        if (open != null && open.startsWith("[")) {
            JsonArray arr = JsonParser.parseString(open).getAsJsonArray();
            for (JsonElement e : arr) {
                who.add("user:" + e.getAsString());
            }
        } else if (open != null) {
            who.add("user:" + open);
        }
        return who;
    }
}
