/*
 * Stand-in for the SDK's LAB (experiment) service: POST /v2/api/sdk/gamekit/lab_params?access_key=
 * &signature=. The signature is md5 of "access_key=<key>apikey=<apikey>attributes=<attributes>
 * param_key=<param_key><secret>" with the secret this server keeps for the key; a wrong one is
 * refused. The player (app_uid, else the android id) is put in group A or B of the experiment
 * (apikey) by a hash of both, and lab_data holds the assignment.
 */
package localserver;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

public final class LabRoute implements Route {

    /** The access key pairs the server hands out (release and debug builds). */
    private static final Map<String, String> SECRETS = Map.of(
            "YOUR_RELEASE_ACCESS_KEY", "YOUR_RELEASE_ACCESS_SECRET",
            "YOUR_DEBUG_ACCESS_KEY", "YOUR_DEBUG_ACCESS_SECRET");

    @Override
    public Reply handle(Request req, ServerState state, LocalSdkServer server) {
        String accessKey = req.query.get("access_key");
        String apiKey = req.params.getOrDefault("apikey", "");
        String attributes = req.params.getOrDefault("attributes", "");
        String paramKey = req.params.getOrDefault("param_key", "");
        String secret = accessKey == null ? null : SECRETS.get(accessKey);
        if (secret == null || !md5("access_key=" + accessKey + "apikey=" + apiKey + "attributes=" + attributes
                + "param_key=" + paramKey + secret).equalsIgnoreCase(req.query.get("signature"))) {
            return Reply.error(ServerError.BAD_SIGNATURE);
        }
        String player = req.param("app_uid", "android_id");
        if (apiKey.isEmpty() || player == null) {
            return Reply.error(ServerError.BAD_PARAMS);
        }
        JsonObject lab = new JsonObject();
        lab.addProperty("apikey", apiKey);
        lab.addProperty("param_key", paramKey);
        lab.addProperty("attributes", attributes);
        lab.addProperty("group", new BigInteger(md5(player + "/" + apiKey), 16).testBit(0) ? "B" : "A");
        JsonObject data = new JsonObject();
        data.addProperty("success", true);
        data.addProperty("message", "ok");
        data.addProperty("lab_data", lab.toString());
        return Reply.ok(data);
    }

    static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
