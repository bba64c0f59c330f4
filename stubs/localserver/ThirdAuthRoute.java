/*
 * Stand-in for the SDK's server: the third-party sign-in steps that go through it.
 * Twitter (OAuth 1): request_token (cmd 303) issues a request token and its secret and keeps them;
 * user_id (cmd 304) takes the verifier the Twitter page handed back with an issued token and its
 * secret, and answers the user id and an access token. Twitter itself is not reached here: the
 * verifier stands for the Twitter user who authorized, and the user id is derived from it.
 * Steam (OpenID): login_url (cmd 329) answers the Steam sign-in page, which returns to
 * login_redirect_result; that page reads the Steam id from openid.claimed_id and answers
 * {"result":{"code":0},"data":{"pass","player_id"}}, which the SDK's Steam page hands back.
 * The third-party login itself (cmd 1 with the player_id) is LoginRoute.
 */
package localserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public final class ThirdAuthRoute implements Route {
    public static final String PATH_STEAM_RESULT = "/v2/api/sdk/account/login_redirect_result";
    private static final String STEAM_OPENID = "https://steamcommunity.com/openid/login";
    private static final String STEAM_ID_PREFIX = "https://steamcommunity.com/openid/id/";

    /** Issued Twitter request tokens and their secrets. */
    private final Map<String, String> requestTokens = new HashMap<>();

    /** Answers the paths above on the server, with one set of issued tokens. */
    public static void addTo(LocalSdkServer server) {
        ThirdAuthRoute route = new ThirdAuthRoute();
        for (String path : new String[]{LocalSdkServer.cmd(303), LocalSdkServer.cmd(304), LocalSdkServer.cmd(329), PATH_STEAM_RESULT}) {
            server.route(path, route);
        }
    }

    @Override
    public Reply handle(Request req, ServerState state, LocalSdkServer server) {
        if (req.path.equals(LocalSdkServer.cmd(303))) {
            String token = state.randomHex(16);
            String secret = state.randomHex(20);
            synchronized (requestTokens) {
                requestTokens.put(token, secret);
            }
            JsonObject data = new JsonObject();
            data.addProperty("oauth_token", token);
            data.addProperty("oauth_token_secret", secret);
            return Reply.ok(data);
        }
        if (req.path.equals(LocalSdkServer.cmd(304))) {
            String token = req.param("token");
            String verifier = req.param("verifier");
            String secret;
            synchronized (requestTokens) {
                secret = token == null ? null : requestTokens.get(token);
                if (secret == null || !secret.equals(req.param("token_secret")) || verifier == null || verifier.isEmpty()) {
                    return Reply.error(ServerError.BAD_TOKEN);
                }
                requestTokens.remove(token);
            }
            JsonObject data = new JsonObject();
            data.addProperty("user_id", String.valueOf(Long.parseLong(sha256(verifier).substring(0, 12), 16)));
            data.addProperty("oauth_token", state.randomHex(16));
            data.addProperty("oauth_token_secret", state.randomHex(20));
            return Reply.ok(data);
        }
        if (req.path.equals(LocalSdkServer.cmd(329))) {
            String returnTo = server.baseUrl() + PATH_STEAM_RESULT;
            JsonObject data = new JsonObject();
            data.addProperty("url", STEAM_OPENID + "?openid.ns=http://specs.openid.net/auth/2.0&openid.mode=checkid_setup"
                    + "&openid.return_to=" + returnTo + "&openid.realm=" + server.baseUrl());
            return Reply.ok(data);
        }
        // the Steam page returns here
        String claimed = req.param("openid.claimed_id");
        if (claimed == null || !claimed.startsWith(STEAM_ID_PREFIX)) {
            return Reply.error(ServerError.BAD_PARAMS);
        }
        JsonObject data = new JsonObject();
        data.addProperty("player_id", claimed.substring(STEAM_ID_PREFIX.length()));
        data.addProperty("pass", state.randomHex(16));
        return Reply.ok(data);
    }

    private static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
