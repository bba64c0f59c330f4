/*
 * Stand-in for the SDK's server: the logged-in account's profile (/v2/api/sdk/account/user):
 * binding types, Lilith accounts and third-party bindings, identity.
 */
package localserver;

public final class UserInfoRoute implements Route {

    @Override
    public Reply handle(Request req, ServerState state, LocalSdkServer server) {
        ServerState.Account account = state.session(req.longParam("app_uid"), req.param("app_token"));
        return account == null ? Reply.error(ServerError.BAD_TOKEN) : Reply.ok(AccountJson.userInfo(account, req));
    }
}
