/*
 * Stand-in for the SDK's server: login (cmd 1) and auto login (cmd 8).
 * type 0 quick (guest) login by device id (player_id, else install_id / android_id), creating the
 * guest account on first sight; type 1 Lilith account: login_mode 1 logs in with a verify code
 * sent to the account (registering it when new), as does a "token" without "pass" (the token cmd 307
 * gave for a checked code); otherwise "pass" is the password hash, and a
 * "code" beside it registers a new account with that password; other types are third-party
 * logins keyed by (type, player_id/open_id; TikTok's by its authorization code in "pass"). Auto login (cmd 8 or type 7) checks app_uid/app_token.
 */
package localserver;

public final class LoginRoute implements Route {

    @Override
    public Reply handle(Request req, ServerState state, LocalSdkServer server) {
        int type = req.intParam("type", -1);
        if (req.path.equals(LocalSdkServer.cmd(8)) || type == ServerState.TYPE_AUTO) {
            String token = req.param("app_token");
            ServerState.Account account = state.session(req.longParam("app_uid"), token);
            return account == null ? Reply.error(ServerError.BAD_TOKEN) : Reply.ok(AccountJson.login(account, token, false, req));
        }
        ServerState.Account account;
        boolean isReg = false;
        if (type == ServerState.TYPE_QUICK) {
            String device = req.param("player_id", "install_id", "android_id");
            if (device == null) {
                return Reply.error(ServerError.BAD_PARAMS);
            }
            account = state.byDevice(device);
            if (account == null) {
                account = state.createAccount();
                state.setDevice(account, device);
                isReg = true;
            }
        } else if (type == ServerState.TYPE_LILITH) {
            String name = req.param("account", "player_id");
            String pass = req.param("pass");
            String token = req.param("token");
            if (name == null || (pass == null && token == null)) {
                return Reply.error(ServerError.BAD_PARAMS);
            }
            account = state.byBinding(ServerState.TYPE_LILITH, name);
            String code = req.param("code", "verify_code");
            if ("1".equals(req.param("login_mode")) || pass == null) {
                if (!state.checkCode(name, pass == null ? token : pass, false)) {
                    return Reply.error(ServerError.BAD_CODE);
                }
                if (account == null) {
                    account = register(state, name, null);
                    isReg = true;
                }
            } else if (code != null) {
                if (account != null) {
                    return Reply.error(ServerError.ACCOUNT_EXISTS);
                }
                if (!state.checkCode(name, code, false)) {
                    return Reply.error(ServerError.BAD_CODE);
                }
                account = register(state, name, pass);
                isReg = true;
            } else {
                if (account == null) {
                    return Reply.error(ServerError.NO_ACCOUNT);
                }
                if (account.passHash == null) {
                    return Reply.error(ServerError.NO_PASSWORD);
                }
                if (!account.passHash.equals(pass)) {
                    return Reply.error(ServerError.WRONG_PASSWORD);
                }
            }
        } else {
            // TikTok's player_id is the fixed "tiktok": its authorization code (pass) stands for the
            // TikTok user who authorized, as Twitter's verifier does
            String openId = type == ServerState.TYPE_TIKTOK ? req.param("pass") : req.param("player_id", "open_id", "user_id", "uid");
            if (openId == null) {
                return Reply.error(ServerError.BAD_PARAMS);
            }
            account = state.byBinding(type, openId);
            if (account == null) {
                account = state.createAccount();
                state.bind(account, type, openId);
                isReg = true;
            }
        }
        return Reply.ok(AccountJson.login(account, state.issueToken(account), isReg, req));
    }

    private static ServerState.Account register(ServerState state, String name, String passHash) {
        ServerState.Account account = state.createAccount();
        state.bind(account, ServerState.TYPE_LILITH, name);
        account.passHash = passHash;
        return account;
    }
}
