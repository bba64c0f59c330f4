/*
 * Stand-in for the VIP service: POST /public/v2/vip/red_point answers the number of VIP gift bags
 * the logged-in account (app_uid/app_token, its Lilith id as vip_id) has not received yet.
 */
package localserver;

import com.google.gson.JsonObject;

public final class VipRedPointRoute implements Route {
    public static final String PATH = "/public/v2/vip/red_point";

    @Override
    public Reply handle(Request req, ServerState state, LocalSdkServer server) {
        ServerState.Account account = state.session(req.longParam("app_uid"), req.param("app_token"));
        if (account == null) {
            return Reply.v1Error(ServerError.BAD_TOKEN);
        }
        if (!String.valueOf(account.lilithId).equals(req.param("vip_id"))) {
            return Reply.v1Error(ServerError.BAD_PARAMS);
        }
        JsonObject data = new JsonObject();
        data.addProperty("red_point", account.vipGiftBags);
        return Reply.v1(data);
    }
}
