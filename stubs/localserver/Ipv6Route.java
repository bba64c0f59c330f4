/*
 * Stand-in for the ipv6 service (cmd 324): answers the address the request came from.
 */
package localserver;

import com.google.gson.JsonObject;

public final class Ipv6Route implements Route {

    @Override
    public Reply handle(Request req, ServerState state, LocalSdkServer server) {
        JsonObject data = new JsonObject();
        data.addProperty("ip", req.remoteAddress);
        return Reply.ok(data);
    }
}
