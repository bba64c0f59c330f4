/*
 * Stand-in for the SDK's server: does an email or phone belong to an account (cmd 305)? The answer
 * says whether an account is bound to it ("has_app_uid") and whether that account has a password
 * ("has_pass").
 */
package localserver;

import com.google.gson.JsonObject;

public final class CheckAccountRoute implements Route {

    @Override
    public Reply handle(Request req, ServerState state, LocalSdkServer server) {
        String name = req.param("account");
        if (name == null) {
            return Reply.error(ServerError.BAD_PARAMS);
        }
        ServerState.Account account = state.byBinding(ServerState.TYPE_LILITH, name);
        JsonObject data = new JsonObject();
        data.addProperty("has_app_uid", account != null);
        data.addProperty("has_pass", account != null && account.passHash != null);
        return Reply.ok(data);
    }
}
