/*
 * Stand-in for the parkway config server: GET /park/parkway/<envId>.json (the ParkWayInfo config of
 * the env) and /park/parkway/<envId>_report.json (its report config). The config is built for the
 * env kept in ServerState (app, game, package) and points every SDK service at this server's own
 * address. An env id the server does not keep answers 404. Field names are the
 * JSON names of com.galnotra.sdk.core.bean.ParkWayInfo (its @SerializedName values).
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class ParkwayRoute implements Route {
    /** Guest, auto, then Google, Facebook, Twitter, Steam, TikTok, LINE (common.constant.LoginType values). */
    static final int[] LOGIN_ORDER = {0, 7, 9, 2, 11, 16, 15, 10};

    @Override
    public Reply handle(Request req, ServerState state, LocalSdkServer server) {
        String file = req.path.substring(LocalSdkServer.PARKWAY_PREFIX.length());
        boolean report = file.endsWith("_report.json");
        String envId = report ? file.substring(0, file.length() - "_report.json".length())
                : file.endsWith(".json") ? file.substring(0, file.length() - ".json".length()) : null;
        ServerState.Env env = state.env(envId);
        if (env == null) {
            return Reply.notFound(req.path);
        }
        return Reply.json(200, report ? reportConfig(env) : parkwayConfig(env, server.baseUrl()));
    }

    /** The parkway config of env with every service at base (scheme://host:port). */
    public static JsonObject parkwayConfig(ServerState.Env env, String base) {
        JsonObject root = new JsonObject();
        root.add("app_info", obj("app_id", env.appId, "game_id", env.gameId));
        root.add("pack_info", obj("pack_name", env.packName, "channel_id", "0", "gm_env_id", env.envId,
                "main_url", base, "distribution_url", base));
        JsonObject baseUrl = obj("sdk", base, "park_h5_host", base, "ipv6", base, "scan_url", base + ScanLoginRoute.PAGE,
                "captcha_url", base, "account_center_host", base, "device_score", base + DeviceScoreRoute.PATH, "diagnose", base,
                "fau_url", base + FauRoute.UPLOAD, "pluto_mall_server", base, "web_cashier", base);
        JsonArray servers = new JsonArray();
        servers.add(base);
        baseUrl.add("sdk_server_list", servers);
        baseUrl.add("web_url_list", new JsonArray());
        root.add("base_url", baseUrl);
        JsonObject features = new JsonObject();
        for (String name : new String[]{"login_qrcode", "pup_auth", "is_debug", "sdk_sls", "report_ali_cp", "show_vip_entrance",
                "show_device_manager", "daike_email", "is_force_bind_or_real_name", "report_adjust_india", "charge_event_dap_datasource"}) {
            features.addProperty(name, env.features.contains(name) ? 1 : 0);
        }
        // The game sells through Google Play.
        features.addProperty("p_google", 1);
        // the game logs in as a guest and with its saved account
        features.addProperty("login_quick", 1);
        features.addProperty("login_auto", 1);
        root.add("feature_switch", features);
        root.add("meta_info", obj("environment", "local"));
        root.add("captcha", obj("app_id", ""));
        root.add("appsflyer", obj("dev_key", ""));
        root.add("adjust", obj("app_token", "", "app_secret", ""));
        JsonObject sls = new JsonObject();
        sls.addProperty("log_level", 0);
        root.add("sls_log", sls);
        root.add("daike", obj("app_id", "", "secret", "", "token", "", "email", ""));
        root.add("toutiao", obj("app_id", ""));
        // the game's registrations with the sign-in providers, and the login buttons they offer, in order
        root.add("google", obj("client_id", env.appId + ".local-google-client"));
        root.add("facebook", obj("app_id", "", "app_invite_url", ""));
        root.add("tiktok", obj("client_key", "local-tiktok-" + env.appId, "redirect_uri", env.packName + "://tiktok/auth"));
        root.add("line", obj("channel_id", "local-line-" + env.appId));
        JsonObject loginOrder = new JsonObject();
        JsonArray types = new JsonArray();
        for (int type : LOGIN_ORDER) {
            types.add(type);
        }
        loginOrder.add("default", types);
        root.add("login_order_by_lang", loginOrder);
        root.add("qq", obj("consumer_key", ""));
        root.add("wechat", obj("app_id", ""));
        root.add("weibo", obj("app_key", "", "redirect_url", ""));
        root.add("huawei", obj("abroad_app_id", ""));
        root.add("kuaishou", obj("app_id", "", "name", ""));
        root.add("guang_dian_tong", obj("app_id", "", "app_key", ""));
        root.add("oaid", obj("cert", ""));
        root.add("alipay", obj("ali_promotional_text", "", "show_ali_recommend", ""));
        root.add("twitter_login", obj("callback_url", ""));
        root.add("twitter_share", obj("consumer_key", "", "consumer_secret", ""));
        root.add("vip_service", obj("api", base, "web", base));
        String agreement = base + "/agreement/" + env.envId + "/";
        root.add("user_agreement", obj("term_url", agreement + "term.html", "privacy_url", agreement + "privacy.html",
                "user_rule_url", agreement + "rule.html", "childsafety_url", agreement + "childsafety.html",
                "personal_info_url", agreement + "personal.html", "privacy_outline_url", agreement + "outline.html",
                "third_share_info_url", agreement + "thirdshare.html"));
        root.add("pay_config", new JsonObject());
        JsonObject report = new JsonObject();
        report.addProperty("report_trac", 0);
        root.add("report", report);
        root.add("honor", obj("app_id", "", "cp_id", ""));
        root.add("tiktok_ads", obj("app_id", "local-tiktok-ads-" + env.appId));
        root.add("taptap", obj("client_id", "", "client_token", ""));
        root.add("forum", obj("forum_envid", env.envId));
        root.add("applovin", obj("sdk_key", ""));
        root.add("account_setting", new JsonObject());
        JsonObject achievements = new JsonObject();
        env.achievements.forEach((id, a) -> {
            JsonObject item = obj("google_play_achievement_id", a.googleId, "achievement_type", a.type);
            item.addProperty("total_steps", a.totalSteps);
            achievements.add(id, item);
        });
        root.add("achievement_config", achievements);
        return root;
    }

    /** The report config of env (no reporting channel and no ad kit here). */
    public static JsonObject reportConfig(ServerState.Env env) {
        JsonObject root = new JsonObject();
        root.addProperty("env_id", env.envId);
        root.addProperty("adkit_grey_scale", 0);
        root.add("ad_channel", new JsonObject());
        return root;
    }

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }
}
