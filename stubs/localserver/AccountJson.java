/*
 * Stand-in for the SDK's server: the account payloads it answers with (login/bind payload and the
 * account user-info payload), built from the kept account.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class AccountJson {
    private AccountJson() {
    }

    /** The login payload: app_uid, app_token, bindings, lilith_bindings, identity, region ... */
    static JsonObject login(ServerState.Account account, String token, boolean isReg, Request request) {
        JsonObject data = new JsonObject();
        data.addProperty("app_uid", account.uid);
        data.addProperty("uid", account.uid);
        data.addProperty("app_token", token);
        data.addProperty("is_reg", isReg);
        JsonArray types = new JsonArray();
        JsonArray lilith = new JsonArray();
        for (ServerState.Binding b : account.bindings) {
            types.add(b.type);
            if (b.type == ServerState.TYPE_LILITH) {
                JsonObject item = new JsonObject();
                item.addProperty("id", b.id);
                // the Lilith account's kind: 0 email, 1 phone
                item.addProperty("type", b.id.contains("@") ? 0 : 1);
                item.addProperty("access_token", token);
                item.addProperty("lilith_id", account.lilithId);
                item.addProperty("has_pass", account.passHash != null);
                lilith.add(item);
            }
        }
        data.add("bindings", types);
        data.add("lilith_bindings", lilith);
        data.add("identity", identity(account));
        String region = region(request);
        data.addProperty("region", region);
        data.addProperty("sdk_region", region);
        data.addProperty("ip_region", region);
        data.addProperty("gm_openid", "gm" + account.uid);
        data.addProperty("silence_heartbeat", false);
        data.addProperty("rest_points", 0);
        data.addProperty("svr_time", System.currentTimeMillis() / 1000);
        return data;
    }

    /** The account user-info payload of /v2/api/sdk/account/user. */
    static JsonObject userInfo(ServerState.Account account, Request request) {
        JsonObject data = new JsonObject();
        data.addProperty("app_id", request.param("app_id"));
        data.addProperty("app_uid", account.uid);
        data.addProperty("sdk_region", region(request));
        JsonArray types = new JsonArray();
        JsonArray lilith = new JsonArray();
        JsonArray third = new JsonArray();
        for (ServerState.Binding b : account.bindings) {
            types.add(b.type);
            if (b.type == ServerState.TYPE_LILITH) {
                JsonObject item = new JsonObject();
                item.addProperty("account", b.id);
                item.addProperty("bind_type", b.type);
                item.addProperty("lilith_id", account.lilithId);
                lilith.add(item);
            } else {
                JsonObject item = new JsonObject();
                item.addProperty("bind_type", b.type);
                item.addProperty("open_id", b.id);
                item.addProperty("email", b.email == null ? "" : b.email);
                item.addProperty("name", b.name == null ? "" : b.name);
                item.addProperty("avatar", "");
                item.addProperty("email_verified", b.email != null);
                item.addProperty("is_private", false);
                item.addProperty("phone_mask", "");
                third.add(item);
            }
        }
        data.add("binding_types", types);
        JsonObject identity = identity(account);
        identity.addProperty("masked_real_name", "");
        identity.addProperty("masked_id_card", "");
        data.add("identity", identity);
        data.add("lilith_account_info", lilith);
        data.add("third_party_info", third);
        return data;
    }

    static JsonObject identity(ServerState.Account account) {
        JsonObject identity = new JsonObject();
        identity.addProperty("is_adult", account.age < 0 || account.age >= 18);
        identity.addProperty("is_rn", account.realName != null);
        identity.addProperty("is_auto_rn", false);
        identity.addProperty("age_level", ageLevel(account.age));
        identity.addProperty("phone_has_verified", false);
        identity.addProperty("can_play", true);
        return identity;
    }

    /** 0 not identified, 1 under 8, 2 from 8 to 15, 3 from 16 to 17, 4 adult. */
    static int ageLevel(int age) {
        return age < 0 ? 0 : age < 8 ? 1 : age < 16 ? 2 : age < 18 ? 3 : 4;
    }

    /** The region the device reports (store country, else device country), upper case. */
    private static String region(Request request) {
        String region = request.param("store_country", "device_country_code");
        return region == null ? "" : region.toUpperCase(java.util.Locale.ROOT);
    }
}
