/*
 * Stand-in for the parkway config server: GET /park/parkway/<envId>.json (the ParkWayInfo config of
 * the env) and /park/parkway/<envId>_report.json (its report config). The config is built for the
 * env kept in ServerState (app, game, package) and points every SDK service at this server's own
 * address. An env id the server does not keep answers 404. Field names are those of
 * com.galnotra.sdk.core.bean.ParkWayInfo (Gson, the getter names without "get").
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class ParkwayRoute implements Route {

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
        root.add("appInfo", obj("appId", env.appId, "gameId", env.gameId));
        root.add("packInfo", obj("packName", env.packName, "channelId", "0", "gmEnvId", env.envId,
                "mainUrl", base, "distributionUrl", base));
        JsonObject baseUrl = obj("sdk", base, "parkH5Host", base, "ipv6", base, "scanUrl", base,
                "captchaUrl", base, "accountCenterHost", base, "deviceScore", base, "diagnose", base,
                "fauUrl", base, "plutoMallServer", base, "webCashier", base);
        JsonArray servers = new JsonArray();
        servers.add(base);
        baseUrl.add("sdkServerList", servers);
        baseUrl.add("webUrlList", new JsonArray());
        root.add("baseUrl", baseUrl);
        JsonObject features = new JsonObject();
        for (String name : new String[]{"loginQRCode", "pupAuth", "isDebug", "sdkSls", "reportALiCP", "showVipEntrance",
                "showDeviceManager", "daikeEmail", "isForceBindOrRealName", "reportAdjustIndia", "chargeEventDapDataSource"}) {
            features.addProperty(name, 0);
        }
        root.add("featureSwitch", features);
        root.add("metaInfo", obj("environment", "local"));
        root.add("captcha", obj("appId", ""));
        root.add("appsflyer", obj("devKey", ""));
        root.add("adjust", obj("appToken", "", "appSecret", ""));
        JsonObject sls = new JsonObject();
        sls.addProperty("logLevel", 0);
        root.add("slsLog", sls);
        root.add("daike", obj("appId", "", "secret", "", "token", "", "email", ""));
        root.add("toutiao", obj("appId", ""));
        root.add("google", obj("clientId", ""));
        root.add("facebook", obj("appId", "", "appInviteUrl", ""));
        root.add("tiktok", obj("clientKey", "", "redirectUri", ""));
        root.add("line", obj("channelId", ""));
        root.add("qq", obj("consumerKey", ""));
        root.add("wechat", obj("appId", ""));
        root.add("weibo", obj("appKey", "", "redirectUrl", ""));
        root.add("huawei", obj("abroadAppId", ""));
        root.add("kuaishou", obj("appId", "", "name", ""));
        root.add("guangDianTong", obj("appId", "", "appKey", ""));
        root.add("oaid", obj("cert", ""));
        root.add("alipay", obj("aliPromotionalText", "", "showAliRecommend", ""));
        root.add("twitterLogin", obj("callbackUrl", ""));
        root.add("twitterShare", obj("consumerKey", "", "consumerSecret", ""));
        root.add("vipService", obj("api", base, "web", base));
        String agreement = base + "/agreement/" + env.envId + "/";
        root.add("userAgreement", obj("termUrl", agreement + "term.html", "privacyUrl", agreement + "privacy.html",
                "userRuleUrl", agreement + "rule.html", "childsafetyUrl", agreement + "childsafety.html",
                "personalInfoUrl", agreement + "personal.html", "privacyOutlineUrl", agreement + "outline.html",
                "thirdShareInfoUrl", agreement + "thirdshare.html"));
        root.add("payConfig", new JsonObject());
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
