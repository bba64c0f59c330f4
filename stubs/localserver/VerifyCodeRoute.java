/*
 * Stand-in for the SDK's server: check a verify code (cmd 307) without using it up, so the login,
 * register, bind or password reset that follows can still present it (the answer's "token").
 */
package localserver;

import com.google.gson.JsonObject;

public final class VerifyCodeRoute implements Route {

    @Override
    public Reply handle(Request req, ServerState state, LocalSdkServer server) {
        String account = req.param("account", "player_id", "email", "phone");
        String code = req.param("code", "verify_code", "pass");
        if (account == null || code == null) {
            return Reply.error(ServerError.BAD_PARAMS);
        }
        if (!state.checkCode(account, code, true)) {
            return Reply.error(ServerError.BAD_CODE);
        }
        JsonObject data = new JsonObject();
        data.addProperty("account", account.trim());
        data.addProperty("verified", true);
        data.addProperty("token", code.trim());
        data.addProperty("registered", state.byBinding(ServerState.TYPE_LILITH, account) != null);
        return Reply.ok(data);
    }
}
