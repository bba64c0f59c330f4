/*
 * Stand-in for the SDK's server: send a verify code (cmd 306, 614) to an email or phone. The code
 * is kept server-side for 10 minutes and, since no mail leaves this machine, printed on the
 * server's output as "[localserver] verify code <account> <code>".
 */
package localserver;

import com.google.gson.JsonObject;

public final class SendCodeRoute implements Route {

    @Override
    public Reply handle(Request req, ServerState state, LocalSdkServer server) {
        String account = req.param("account", "player_id", "email", "phone");
        if (account == null) {
            return Reply.error(ServerError.BAD_PARAMS);
        }
        String code = state.newCode(account);
        server.print("verify code " + ServerState.normalize(account) + " " + code);
        JsonObject data = new JsonObject();
        data.addProperty("account", account.trim());
        data.addProperty("type", req.param("type") == null ? (account.contains("@") ? "email" : "phone") : req.param("type"));
        data.addProperty("scene", req.param("scene"));
        data.addProperty("expire_in", 600);
        return Reply.ok(data);
    }
}
