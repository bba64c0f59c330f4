/*
 * Stand-in for the SDK's mobile score service (POST /v2/api/sdk/device/mobile_score with the
 * device's soc_model and gpu_model): one entry for the device, matched on what it reports (its
 * SoC, else its GPU, else nothing), with the models and the device model of the request.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class MobileScoreRoute implements Route {

    @Override
    public Reply handle(Request req, ServerState state, LocalSdkServer server) {
        String soc = req.params.getOrDefault("soc_model", "");
        String gpu = req.params.getOrDefault("gpu_model", "");
        JsonObject item = new JsonObject();
        item.addProperty("match_result", !soc.isEmpty() ? "soc" : !gpu.isEmpty() ? "gpu" : "none");
        item.addProperty("cpu_model", soc);
        item.addProperty("gpu_model", gpu);
        item.addProperty("device_model", req.params.getOrDefault("device_model", ""));
        JsonArray list = new JsonArray();
        list.add(item);
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Reply.ok(data);
    }
}
