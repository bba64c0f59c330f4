/*
 * Stand-in for the SDK's pay servers. It keeps the orders it makes while it runs.
 * - Google Play orders: POST /v2/api/sdk/pay/google/order (cmd 326) makes an order for the session's
 *   account and product; POST /v2/api/sdk/pay/google/confirm (cmd 327) verifies a purchase against
 *   the orders: its data (the store's purchase JSON) must be in the purchased state, carry a known
 *   order of that account as its profile id (a purchase without one is made outside the app and
 *   gets a new order) and that order's product; a token is delivered once and answers the same order
 *   again. The answer is the order list (store_status 0 delivered, 1 refused).
 * - Web cashier: POST /api/v1/cashier/mobile/config (enabled for a valid session, the platform of
 *   the account's last paid order), /decision (the cashier for a cashier preference on a one-time
 *   product, with the URL of a new cashier order; else native), /products (the price the store gave
 *   for a product at a decision, 10% off at the cashier), /order_status (an order's status);
 *   GET /cashier/page?order_id= is the cashier page of an order, POST /cashier/pay?order_id= pays it.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class PayRoute implements Route {
    public static final String GOOGLE_ORDER = "/v2/api/sdk/pay/google/order";
    public static final String GOOGLE_CONFIRM = "/v2/api/sdk/pay/google/confirm";
    public static final String CASHIER_API = "/api/v1/cashier/mobile/";
    public static final String CASHIER_PAGE = "/cashier/";

    /** One order as the server keeps it. */
    static final class Order {
        final String orderId;
        final long uid;
        final String productId;
        final String productType;
        final String platform;
        String status = "created";
        String storeOrderId = "";

        Order(String orderId, long uid, String productId, String productType, String platform) {
            this.orderId = orderId;
            this.uid = uid;
            this.productId = productId;
            this.productType = productType;
            this.platform = platform;
        }
    }

    private final AtomicLong nextId = new AtomicLong(1);
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** Store price of a product (currency, micros), as a decision request gave it. */
    private final Map<String, String[]> storePrices = new HashMap<>();

    @Override
    public synchronized Reply handle(Request req, ServerState state, LocalSdkServer server) {
        if (req.path.startsWith(CASHIER_PAGE)) {
            return cashierPage(req);
        }
        ServerState.Account account = state.session(req.longParam("app_uid"), req.param("app_token"));
        boolean cashierApi = req.path.startsWith(CASHIER_API);
        if (account == null) {
            return cashierApi ? cashierReply(10010004, null) : Reply.error(ServerError.BAD_TOKEN);
        }
        switch (req.path) {
            case GOOGLE_ORDER:
                return googleOrder(req, account);
            case GOOGLE_CONFIRM:
                return googleConfirm(req, account);
            case CASHIER_API + "config":
                return cashierConfig(account);
            case CASHIER_API + "decision":
                return cashierDecision(req, account, server);
            case CASHIER_API + "products":
                return cashierProducts(req);
            case CASHIER_API + "order_status":
                Order order = orders.get(req.param("order_id"));
                if (order == null || order.uid != account.uid) {
                    return cashierReply(10036149, null);
                }
                JsonObject data = new JsonObject();
                data.addProperty("order_id", order.orderId);
                data.addProperty("status", order.status);
                return cashierReply(0, data);
            default:
                return Reply.notFound(req.path);
        }
    }

    private Order newOrder(long uid, String productId, String productType, String platform) {
        Order order = new Order(String.format("%s%06d", platform.equals("cashier") ? "C" : "G", nextId.getAndIncrement()),
                uid, productId, productType == null ? "inapp" : productType, platform);
        orders.put(order.orderId, order);
        return order;
    }

    private Reply googleOrder(Request req, ServerState.Account account) {
        String productId = req.param("product_id");
        if (productId == null) {
            return Reply.error(ServerError.BAD_PARAMS);
        }
        JsonObject data = new JsonObject();
        data.addProperty("order_id", newOrder(account.uid, productId, req.param("product_type"), "native").orderId);
        return Reply.ok(data);
    }

    private Reply googleConfirm(Request req, ServerState.Account account) {
        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(req.param("data")).getAsJsonObject();
        } catch (RuntimeException e) {
            return Reply.error(ServerError.BAD_PARAMS);
        }
        String token = string(purchase, "purchaseToken");
        String productId = purchase.has("productIds") && purchase.getAsJsonArray("productIds").size() > 0
                ? purchase.getAsJsonArray("productIds").get(0).getAsString() : string(purchase, "productId");
        if (token == null || productId == null) {
            return Reply.error(ServerError.BAD_PARAMS);
        }
        Order order = tokens.containsKey(token) ? orders.get(tokens.get(token)) : null;
        if (order == null) {
            String profileId = string(purchase, "obfuscatedProfileId");
            order = profileId == null ? newOrder(account.uid, productId, req.param("product_type"), "native")
                    : orders.get(profileId);
            boolean valid = order != null && order.uid == account.uid && order.productId.equals(productId)
                    && order.status.equals("created") && purchase.has("purchaseState")
                    && purchase.get("purchaseState").getAsInt() == 0;
            if (order == null) {
                order = new Order(profileId, account.uid, productId, "inapp", "native");
            } else if (valid) {
                order.status = "paid";
                order.storeOrderId = String.valueOf(string(purchase, "orderId"));
                tokens.put(token, order.orderId);
            }
        }
        JsonObject item = new JsonObject();
        item.addProperty("order_id", order.orderId);
        item.addProperty("google_order_id", order.storeOrderId);
        item.addProperty("product_id", order.productId);
        item.addProperty("product_type", order.productType);
        item.addProperty("store_status", order.status.equals("paid") ? 0 : 1);
        item.addProperty("quantity", purchase.has("quantity") ? purchase.get("quantity").getAsInt() : 1);
        JsonArray list = new JsonArray();
        list.add(item);
        JsonObject data = new JsonObject();
        data.add("order_list", list);
        return Reply.ok(data);
    }

    private Reply cashierConfig(ServerState.Account account) {
        String last = "";
        for (Order order : orders.values()) {
            if (order.uid == account.uid && order.status.equals("paid")) {
                last = order.platform;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("cashier_enabled", true);
        data.addProperty("last_payment_platform", last);
        return cashierReply(0, data);
    }

    private Reply cashierDecision(Request req, ServerState.Account account, LocalSdkServer server) {
        String productId = req.param("product_id");
        if (productId == null) {
            return cashierReply(10010001, null);
        }
        if (req.param("currency") != null) {
            storePrices.put(productId, new String[]{req.param("currency"), req.param("amount")});
        }
        JsonObject data = new JsonObject();
        if ("cashier".equals(req.param("user_preference")) && !"true".equals(req.param("is_sub"))) {
            Order order = newOrder(account.uid, productId, "inapp", "cashier");
            data.addProperty("payment_mode", "cashier");
            data.addProperty("cashier_url", server.baseUrl() + CASHIER_PAGE + "page?order_id=" + order.orderId);
        } else {
            data.addProperty("payment_mode", "native");
            data.addProperty("cashier_url", "");
        }
        return cashierReply(0, data);
    }

    private Reply cashierProducts(Request req) {
        JsonArray products = new JsonArray();
        JsonArray ids = JsonParser.parseString(String.valueOf(req.param("products"))).isJsonArray()
                ? JsonParser.parseString(req.param("products")).getAsJsonArray() : new JsonArray();
        for (int i = 0; i < ids.size(); i++) {
            String[] price = ids.get(i).isJsonNull() ? null : storePrices.get(ids.get(i).getAsString());
            if (price == null || price[1] == null) {
                continue;
            }
            BigDecimal original = new BigDecimal(price[1]).movePointLeft(6).setScale(2, RoundingMode.HALF_UP);
            BigDecimal amount = original.multiply(new BigDecimal("0.9")).setScale(2, RoundingMode.HALF_UP);
            JsonObject p = new JsonObject();
            p.addProperty("product_id", ids.get(i).getAsString());
            p.addProperty("amount", amount.toPlainString());
            p.addProperty("original_amount", original.toPlainString());
            p.addProperty("discount_amount", original.subtract(amount).toPlainString());
            p.addProperty("discount_type", "rate");
            p.addProperty("discount_rate", 10);
            p.addProperty("formatted_price", price[0] + " " + amount.toPlainString());
            p.addProperty("currency", price[0]);
            products.add(p);
        }
        JsonObject data = new JsonObject();
        data.add("products", products);
        return cashierReply(0, data);
    }

    private Reply cashierPage(Request req) {
        Order order = orders.get(req.param("order_id"));
        if (order == null) {
            return Reply.notFound(req.path);
        }
        if (req.path.equals(CASHIER_PAGE + "pay") && req.method.equals("POST")) {
            if (order.status.equals("created")) {
                order.status = "paid";
            }
            return Reply.html("<html><body>" + order.orderId + " " + order.status + "</body></html>");
        }
        return Reply.html("<html><body><h1>Cashier</h1><p id=\"order\">" + order.orderId + "</p><p id=\"product\">"
                + order.productId + "</p><p id=\"status\">" + order.status + "</p>"
                + "<form method=\"post\" action=\"pay?order_id=" + order.orderId + "\"><button>Pay</button></form>"
                + "</body></html>");
    }

    private static Reply cashierReply(int code, JsonObject data) {
        JsonObject root = new JsonObject();
        root.addProperty("code", code);
        if (data != null) {
            root.add("data", data);
        }
        return Reply.json(200, root);
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
