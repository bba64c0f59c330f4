/*
 * Stand-in for the SDK's server: logout; the session's app_token stops being valid.
 */
package localserver;

import com.google.gson.JsonObject;

public final class LogoutRoute implements Route {

    @Override
    public Reply handle(Request req, ServerState state, LocalSdkServer server) {
        String token = req.param("app_token");
        if (state.session(req.longParam("app_uid"), token) == null) {
            return Reply.error(ServerError.BAD_TOKEN);
        }
        state.revoke(token);
        return Reply.ok(new JsonObject());
    }
}
