/*
 * Stand-in for the SDK's server: set or reset a password (cmds 330, 331, 335). "pass" is the new
 * password's hash. 330 proves the account ("account") by a verify code ("code"); 331 by its old
 * password hash ("old_pass"); 335 is the logged-in account (app_uid/app_token). The answer is the
 * account's app_uid and an app_token (a new session for 330/331, the same one for 335).
 */
package localserver;

import com.google.gson.JsonObject;

public final class PasswordRoute implements Route {

    @Override
    public Reply handle(Request req, ServerState state, LocalSdkServer server) {
        String pass = req.param("pass");
        if (pass == null) {
            return Reply.error(ServerError.BAD_PARAMS);
        }
        ServerState.Account account;
        String token;
        if (req.path.equals(LocalSdkServer.cmd(335))) {
            token = req.param("app_token");
            account = state.session(req.longParam("app_uid"), token);
            if (account == null) {
                return Reply.error(ServerError.BAD_TOKEN);
            }
        } else {
            String name = req.param("account", "player_id");
            account = state.byBinding(ServerState.TYPE_LILITH, name);
            if (account == null) {
                return Reply.error(ServerError.NO_ACCOUNT);
            }
            if (req.path.equals(LocalSdkServer.cmd(331))) {
                if (account.passHash == null || !account.passHash.equals(req.param("old_pass"))) {
                    return Reply.error(ServerError.WRONG_PASSWORD);
                }
            } else if (!state.checkCode(name, req.param("code", "verify_code"), false)) {
                return Reply.error(ServerError.BAD_CODE);
            }
            token = state.issueToken(account);
        }
        account.passHash = pass;
        JsonObject data = new JsonObject();
        data.addProperty("app_uid", account.uid);
        data.addProperty("app_token", token);
        return Reply.ok(data);
    }
}
