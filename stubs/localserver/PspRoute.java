/*
 * Stand-in for the customer-service (PSP) server, under /psp/: GET /psp/api/v1/messages/unread
 * answers {"total":n}, the messages the logged-in player (app_uid/app_token) has not read yet
 * (none unless a test or a run adds some); GET /psp/web-mono-ingame is the player's
 * customer-service page, which reads them.
 */
package localserver;

import com.google.gson.JsonObject;

public final class PspRoute implements Route {
    public static final String PREFIX = "/psp/";

    @Override
    public Reply handle(Request req, ServerState state, LocalSdkServer server) {
        ServerState.Account account = state.session(req.longParam("app_uid"), req.param("app_token"));
        if (account == null) {
            return Reply.v1Error(ServerError.BAD_TOKEN);
        }
        synchronized (state) {
            if (req.path.equals(PREFIX + "api/v1/messages/unread")) {
                JsonObject body = new JsonObject();
                body.addProperty("total", account.pspUnread);
                return Reply.json(200, body);
            }
            if (req.path.equals(PREFIX + "web-mono-ingame")) {
                int read = account.pspUnread;
                account.pspUnread = 0;
                return Reply.html("<html><body><h1>Customer service</h1><p>Player " + account.uid + ": " + read
                        + " new messages.</p></body></html>");
            }
        }
        return Reply.notFound(req.path);
    }
}
