/*
 * Stand-in for the SDK's server: "is this device's quick-login id bound?" (cmd 334). The query
 * carries access_key, timestamp and an MD5 signature of
 * "access_key=<key>timestamp=<ts>app_id=<app>player_id=<device><secret>"; the server knows the
 * secret of each access key and refuses a wrong signature. is_binded is true when the guest
 * account of that device has been bound to a Lilith or third-party account.
 */
package localserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

public final class DeviceRegisteredRoute implements Route {
    private static final Map<String, String> SECRETS = Map.of(
            "YOUR_ACCESS_KEY_DEBUG", "YOUR_ACCESS_SECRET_DEBUG",
            "YOUR_ACCESS_KEY_RELEASE", "YOUR_ACCESS_SECRET_RELEASE");

    @Override
    public Reply handle(Request req, ServerState state, LocalSdkServer server) {
        String key = req.query.get("access_key");
        String appId = req.param("app_id");
        String playerId = req.param("player_id");
        String secret = key == null ? null : SECRETS.get(key);
        if (secret == null || playerId == null) {
            return Reply.error(ServerError.BAD_PARAMS);
        }
        String signed = "access_key=" + key + "timestamp=" + req.query.get("timestamp") + "app_id=" + appId
                + "player_id=" + playerId + secret;
        if (!md5(signed).equals(req.query.get("signature"))) {
            return Reply.error(ServerError.BAD_SIGNATURE);
        }
        ServerState.Account account = state.byDevice(playerId);
        JsonObject data = new JsonObject();
        data.addProperty("is_binded", account != null && !account.bindings.isEmpty());
        return Reply.ok(data);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
