/*
 * Stand-in for the SDK's server: the abuse-prevention heartbeat (cmd 301). Each beat counts the
 * account's play time (ServerState.heartbeat) and answers online_limit from its identity and the
 * limits kept: a guest without identity past the guest limit gets guest_timeout, an identified minor
 * past the session or day limit children_once_online_limit / children_oneday_online_limit, anyone
 * else normal; can_play follows, age_limit is the minor's age level, heartbeat_interval the next beat.
 */
package localserver;

import com.google.gson.JsonObject;

public final class HeartBeatRoute implements Route {

    @Override
    public Reply handle(Request req, ServerState state, LocalSdkServer server) {
        ServerState.Account account = state.session(req.longParam("app_uid"), req.param("app_token"));
        if (account == null) {
            return Reply.error(ServerError.BAD_TOKEN);
        }
        String limit;
        synchronized (state) {
            state.heartbeat(account, System.currentTimeMillis());
            if (account.realName == null) {
                limit = account.sessionMs >= state.guestLimitMs ? "guest_timeout" : "normal";
            } else if (account.age >= 18) {
                limit = "normal";
            } else if (account.sessionMs >= state.minorSessionLimitMs) {
                limit = "children_once_online_limit";
            } else if (account.dayMs >= state.minorDayLimitMs) {
                limit = "children_oneday_online_limit";
            } else {
                limit = "normal";
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("online_limit", limit);
        data.addProperty("can_play", limit.equals("normal"));
        data.addProperty("age_limit", account.realName == null || account.age >= 18 ? 0 : AccountJson.ageLevel(account.age));
        data.addProperty("heartbeat_interval", state.heartbeatIntervalSec);
        return Reply.ok(data);
    }
}
