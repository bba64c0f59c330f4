/*
 * Stand-in for the scan-login page server (the parkway's scan_url): GET /scan_login answers the page
 * the SDK opens after a QR code is scanned, asking the account (appUid, appToken, nickName from the
 * page's URL) to confirm the login of the scanned code, with a form that posts them and the qrCode
 * to /scan_login/confirm. The confirm checks the session, prints
 * "[localserver] scan login confirmed <qrCode> by <uid>" and answers the code and the account.
 */
package localserver;

import com.google.gson.JsonObject;

public final class ScanLoginRoute implements Route {
    public static final String PAGE = "/scan_login";
    public static final String CONFIRM = PAGE + "/confirm";

    @Override
    public Reply handle(Request req, ServerState state, LocalSdkServer server) {
        ServerState.Account account = state.session(req.longParam("appUid"), req.param("appToken"));
        String code = req.param("qrCode");
        if (account == null) {
            return Reply.v1Error(ServerError.BAD_TOKEN);
        }
        if (code == null) {
            return Reply.v1Error(ServerError.BAD_PARAMS);
        }
        if (CONFIRM.equals(req.path)) {
            server.print("scan login confirmed " + code + " by " + account.uid);
            JsonObject data = new JsonObject();
            data.addProperty("app_uid", account.uid);
            data.addProperty("qr_code", code);
            return Reply.v1(data);
        }
        StringBuilder form = new StringBuilder();
        for (String name : new String[]{"appUid", "appToken", "qrCode"}) {
            form.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append(escape(req.param(name))).append("\">");
        }
        return Reply.html("<html><head><title>Scan login</title></head><body><p>Log in as " + escape(req.param("nickName"))
                + " on the device that shows the code?</p><form method=\"post\" action=\"" + CONFIRM + "\">" + form
                + "<button type=\"submit\">Confirm</button></form></body></html>");
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
