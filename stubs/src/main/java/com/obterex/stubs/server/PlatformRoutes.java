// Stand-in for the FPX account server's game-account, product and order paths (the "account" http
// domain) and the help-center server's unread-reply paths (the "help_center" domain), on the local
// StandInServer: it answers from what it is sent and from what it handed out before.
package com.obterex.stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * FPX game accounts (device guests, and accounts bound to an ObteRex fp_uid), the app's products,
 * orders and their purchase verification, and help-center unread replies. FPX answers use code 1 for
 * success, the help center code 0.
 */
public final class PlatformRoutes {

    /**
     * The fp_uid that an account-server (passport) session key was issued to, or null; set by the
     * account server's routes. Social login, bind and channel check are refused while it is unset.
     */
    public static volatile Function<String, String> passportSessions;

    /** The routes of the last started server, whose FPX accounts other routes may share. */
    static volatile PlatformRoutes current;

    /** The app's products: game product id, store product id, price text, currency, amount. */
    private static final String[][] PRODUCTS = {
            {"gem_60", "com.obterex.game.gem60", "$0.99", "USD", "0.99"},
            {"gem_300", "com.obterex.game.gem300", "$4.99", "USD", "4.99"},
            {"gem_980", "com.obterex.game.gem980", "$14.99", "USD", "14.99"},
    };

    final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> guests = new ConcurrentHashMap<>();
    private final Map<String, String> bound = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final Map<String, String> usedTokens = new ConcurrentHashMap<>();
    private final Map<String, Integer> unread = new ConcurrentHashMap<>();

    private PlatformRoutes() {
    }

    static void install(StandInServer server) {
        PlatformRoutes r = new PlatformRoutes();
        current = r;
        // the FPX server's guest, new-game and bind paths, which the account SDK calls too
        server.route("/api/device_login", r::guestLogin);
        server.route("/api/start_new_game", r::startNewGame);
        server.route("/api/bind_upgrade", r::accountBind);
        server.route("/fpx/social_login", r::socialLogin);
        server.route("/fpx/check_channel", r::checkChannel);
        server.route("/fpx/product_list", req -> StandInServer.envelope(1, "ok", new JSONObject().put("products", products())));
        server.route("/fpx/create_order", r::createOrder);
        server.route("/fpx/verify_order", r::verifyOrder);
        server.route("/helpcenter/unread", req -> StandInServer.envelope(0, "ok",
                new JSONObject().put("count", r.unread.getOrDefault(player(req), 0))));
        server.route("/helpcenter/read", req -> {
            r.unread.remove(player(req));
            return StandInServer.envelope(0, "ok", null);
        });
        // A support agent's reply to the player's ticket: one more unread reply.
        server.route("/helpcenter/reply", req -> StandInServer.envelope(0, "ok",
                new JSONObject().put("count", r.unread.merge(player(req), 1, Integer::sum))));
    }

    /**
     * The device's guest account of this app; a new one when the device has none or its guest was
     * bound to an ObteRex account since.
     */
    JSONObject guestLogin(JSONObject req) throws Exception {
        String device = req.optString("device_tag");
        if (device.isEmpty()) {
            return StandInServer.envelope(400, "device_tag missing", null);
        }
        String key = req.optString("app_id") + "/" + device;
        String accountId = guests.get(key);
        boolean isNew = accountId == null || accounts.get(accountId).getBoolean("is_formal");
        if (isNew) {
            accountId = newAccount(req.optString("app_id"), "");
            guests.put(key, accountId);
        }
        return StandInServer.envelope(1, "ok", login(accountId, isNew));
    }

    /**
     * The game account bound to the ObteRex account; created on its first login.
     */
    JSONObject socialLogin(JSONObject req) throws Exception {
        String fpUid = passportUser(req);
        if (fpUid == null) {
            return StandInServer.envelope(110001, "fp_token does not belong to fp_uid", null);
        }
        String key = req.optString("app_id") + "/" + fpUid;
        String accountId = bound.get(key);
        boolean isNew = accountId == null;
        if (isNew) {
            accountId = newAccount(req.optString("app_id"), fpUid);
            bound.put(key, accountId);
        }
        return StandInServer.envelope(1, "ok", login(accountId, isNew));
    }

    /**
     * Binds the guest account of session_key to the ObteRex account, unless that one already has a
     * game account (110004) or the session is no guest's (10106).
     */
    JSONObject accountBind(JSONObject req) throws Exception {
        String fpUid = passportUser(req);
        if (fpUid == null) {
            return StandInServer.envelope(110001, "fp_token does not belong to fp_uid", null);
        }
        String accountId = sessions.get(req.optString("session_key"));
        JSONObject account = accountId == null ? null : accounts.get(accountId);
        if (account == null || account.getBoolean("is_formal")) {
            return StandInServer.envelope(10106, "not a guest session", null);
        }
        if (bound.putIfAbsent(req.optString("app_id") + "/" + fpUid, accountId) != null) {
            return StandInServer.envelope(110004, "fp account already has a game account", null);
        }
        account.put("user_id", fpUid).put("is_formal", true);
        return StandInServer.envelope(1, "ok", login(accountId, false));
    }

    JSONObject checkChannel(JSONObject req) throws Exception {
        String fpUid = passportUser(req);
        if (fpUid == null) {
            return StandInServer.envelope(110001, "fp_token does not belong to fp_uid", null);
        }
        return bound.containsKey(req.optString("app_id") + "/" + fpUid)
                ? StandInServer.envelope(1, "ok", null)
                : StandInServer.envelope(110003, "no game account for this fp account", null);
    }

    /**
     * An order of a known product for the account whose session this is.
     */
    JSONObject createOrder(JSONObject req) throws Exception {
        String accountId = sessions.get(req.optString("session_key"));
        if (accountId == null || !accountId.equals(req.optString("account_id"))) {
            return StandInServer.envelope(110002, "session does not belong to account_id", null);
        }
        String[] product = product(req.optString("product_id"));
        if (product == null) {
            return StandInServer.envelope(10302, "unknown product_id", null);
        }
        String orderId = "fpx" + UUID.randomUUID().toString().replace("-", "");
        JSONObject order = new JSONObject().put("order_id", orderId).put("account_id", accountId)
                .put("product_id", product[0]).put("out_product_id", product[1]).put("currency", product[3])
                .put("amount", product[4]).put("extra_data", req.optString("extra_data"));
        orders.put(orderId, order);
        return StandInServer.envelope(1, "ok", order);
    }

    /**
     * Delivers an order created here when the purchase names it, is for its product and carries a
     * purchase token no other order used; the same purchase verifies again (a consume retry), another
     * token for a delivered order does not.
     */
    JSONObject verifyOrder(JSONObject req) throws Exception {
        JSONObject order = orders.get(req.optString("order_id"));
        if (order == null) {
            return StandInServer.envelope(10401, "order not created here", null);
        }
        String accountId = req.optString("account_id");
        JSONObject purchase;
        try {
            purchase = new JSONObject(req.optString("purchase_data"));
        } catch (Exception e) {
            return StandInServer.envelope(10400, "purchase_data is no purchase", null);
        }
        String token = purchase.optString("purchaseToken");
        if ((!accountId.isEmpty() && !accountId.equals(order.getString("account_id")))
                || !order.getString("order_id").equals(purchase.optString("obfuscatedAccountId"))
                || !order.getString("out_product_id").equals(purchase.optString("productId"))) {
            return StandInServer.envelope(10400, "purchase is not for this order", null);
        }
        String orderId = order.getString("order_id");
        if (token.isEmpty() || !token.equals(order.optString("purchase_token", token))
                || !orderId.equals(usedTokens.computeIfAbsent(token, t -> orderId))) {
            return StandInServer.envelope(10402, "purchase token does not match the order", null);
        }
        order.put("purchase_token", token).put("status", "delivered");
        return StandInServer.envelope(1, "ok", new JSONObject().put("order_id", orderId).put("status", "delivered"));
    }

    private String newAccount(String appId, String fpUid) throws Exception {
        String accountId = String.valueOf(100000 + accounts.size() + 1);
        accounts.put(accountId, new JSONObject().put("account_id", accountId).put("app_id", appId)
                .put("user_id", fpUid).put("is_formal", !fpUid.isEmpty())
                .put("user_id_create_ts", System.currentTimeMillis() / 1000));
        return accountId;
    }

    /**
     * A new session for the account and the login data the game gets.
     */
    private JSONObject login(String accountId, boolean isNew) throws Exception {
        JSONObject account = accounts.get(accountId);
        String session = UUID.randomUUID().toString();
        sessions.put(session, accountId);
        return new JSONObject(account.toString()).put("session_key", session).put("is_new", isNew)
                .put("ticket", UUID.randomUUID().toString()).put("fp_id_list", "").put("current_fp_id", "")
                .put("delete_account_time_down", 0);
    }

    /**
     * Any account's session starts the device over as a new guest (the account SDK's
     * start_new_game); a bound account stays as it is, reachable by its next login.
     */
    JSONObject startNewGame(JSONObject req) throws Exception {
        String accountId = sessions.get(req.optString("session_key"));
        if (accountId == null) {
            return StandInServer.envelope(110002, "unknown session", null);
        }
        String newId = newAccount(req.optString("app_id"), "");
        guests.replaceAll((device, id) -> id.equals(accountId) ? newId : id);
        if (!req.optString("device_uuid").isEmpty()) {
            guests.put(req.optString("app_id") + "/" + req.optString("device_uuid"), newId);
        }
        return StandInServer.envelope(1, "ok", login(newId, true));
    }

    /**
     * fp_uid when fp_token is a passport session issued to it, else null; the account SDK's
     * bind_channel_uid and bind_channel_token are read the same way.
     */
    private static String passportUser(JSONObject req) {
        Function<String, String> lookup = passportSessions;
        String fpUid = req.optString("fp_uid", req.optString("bind_channel_uid"));
        String owner = lookup == null ? null : lookup.apply(req.optString("fp_token", req.optString("bind_channel_token")));
        return !fpUid.isEmpty() && fpUid.equals(owner) ? fpUid : null;
    }

    private static String player(JSONObject req) {
        return req.optString("appId") + "/" + req.optString("accountId");
    }

    private static String[] product(String productId) {
        for (String[] p : PRODUCTS) {
            if (p[0].equals(productId)) {
                return p;
            }
        }
        return null;
    }

    private static JSONArray products() throws Exception {
        JSONArray list = new JSONArray();
        for (String[] p : PRODUCTS) {
            list.put(new JSONObject().put("product_id", p[0]).put("out_product_id", p[1]).put("price", p[2])
                    .put("currency", p[3]).put("amount", p[4]));
        }
        return list;
    }
}
