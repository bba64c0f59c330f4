/*
 * Stand-in for the device score service: POST /device_score with the device's SoC info (JSON).
 * The score is worked out from what the device reports: 10 points per CPU core (at most 80) and
 * 20 more for a 64-bit ABI; level "high" from 80, "mid" from 50, else "low".
 */
package localserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class DeviceScoreRoute implements Route {
    public static final String PATH = "/device_score";

    @Override
    public Reply handle(Request req, ServerState state, LocalSdkServer server) {
        JsonObject soc;
        try {
            soc = JsonParser.parseString(req.body).getAsJsonObject();
        } catch (RuntimeException e) {
            return Reply.error(ServerError.BAD_PARAMS);
        }
        int cores = soc.has("cpu_cores") ? soc.get("cpu_cores").getAsInt() : 0;
        String abi = soc.has("cpu_abi") ? soc.get("cpu_abi").getAsString() : "";
        int score = Math.min(80, Math.max(0, cores) * 10) + (abi.contains("64") ? 20 : 0);
        JsonObject data = new JsonObject();
        data.addProperty("score", score);
        data.addProperty("level", score >= 80 ? "high" : score >= 50 ? "mid" : "low");
        data.addProperty("device_model", soc.has("device_model") ? soc.get("device_model").getAsString() : "");
        return Reply.ok(data);
    }
}
