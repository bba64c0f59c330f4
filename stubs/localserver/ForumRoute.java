/*
 * Stand-in for the forum's servers: GET /forum/api/v1/public/config?env_id= (the forum of an env:
 * its page URL on this server, the access type and the env as game server; 404 for an env the
 * server does not keep) and GET /forum/api/v1/public/notifications (the unread count kept for
 * the role, none unless a test or a run adds some).
 */
package localserver;

import com.google.gson.JsonObject;

public final class ForumRoute implements Route {
    public static final String PREFIX = "/forum/";

    @Override
    public Reply handle(Request req, ServerState state, LocalSdkServer server) {
        String path = req.path.substring(PREFIX.length() - 1);
        if (path.equals("/api/v1/public/config")) {
            ServerState.Env env = state.env(req.query.get("env_id"));
            if (env == null) {
                return Reply.notFound(req.path);
            }
            JsonObject data = new JsonObject();
            data.addProperty("url", server.baseUrl() + "/forum");
            data.addProperty("access_type", "role");
            data.addProperty("game_server", env.envId);
            return Reply.v1(data);
        }
        if (path.equals("/api/v1/public/notifications")) {
            JsonObject body = new JsonObject();
            body.addProperty("count", state.forumUnread(req.query.get("role_id")));
            return Reply.json(200, body);
        }
        return Reply.html("<html><body>forum " + path + "</body></html>");
    }
}
