/*
 * Stand-in for the SDK's server: bind (cmd 7). The logged-in account (app_uid/app_token) gets the
 * binding of "type": a Lilith account (account/player_id, proven by a verify code "code", or by
 * login_mode 1 with the code in "pass"; a password hash in "pass" is kept as its password) or a
 * third-party id (player_id/open_id). An id already bound elsewhere is refused. A Lilith account's
 * bind answers its lilith_id and access_token beside the login payload.
 */
package localserver;

public final class BindRoute implements Route {

    @Override
    public Reply handle(Request req, ServerState state, LocalSdkServer server) {
        String token = req.param("app_token");
        ServerState.Account account = state.session(req.longParam("app_uid"), token);
        if (account == null) {
            return Reply.error(ServerError.BAD_TOKEN);
        }
        int type = req.intParam("type", -1);
        String id = req.param(type == ServerState.TYPE_LILITH ? new String[]{"account", "player_id"}
                : new String[]{"player_id", "open_id", "user_id", "uid"});
        if (type < 0 && type > -100 || id == null) {
            return Reply.error(ServerError.BAD_PARAMS);
        }
        String passHash = null;
        if (type == ServerState.TYPE_LILITH) {
            String pass = req.param("pass");
            boolean codeInPass = "1".equals(req.param("login_mode"));
            String code = codeInPass ? pass : req.param("code", "verify_code");
            if (!state.checkCode(id, code, false)) {
                return Reply.error(ServerError.BAD_CODE);
            }
            passHash = codeInPass ? null : pass;
        }
        if (!state.bind(account, type, id)) {
            return Reply.error(ServerError.ALREADY_BOUND);
        }
        if (passHash != null) {
            account.passHash = passHash;
        }
        com.google.gson.JsonObject data = AccountJson.login(account, token, false, req);
        data.addProperty("player_id", id);
        if (type == ServerState.TYPE_LILITH) {
            data.addProperty("lilith_id", account.lilithId);
            data.addProperty("access_token", token);
        }
        return Reply.ok(data);
    }
}
