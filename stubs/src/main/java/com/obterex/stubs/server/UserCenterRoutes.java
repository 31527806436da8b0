// Stand-in for the account (passport) server's user-center paths (the "fp_account" http domain:
// bind and change of email or phone, social sign-in, bind and unbind, and the roles API's game and
// role lists), on the local StandInServer. It keeps no accounts of its own: it works on those,
// the codes and the sessions of AccountRoutes, and answers from what it is sent.
package com.obterex.stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binds (a code sent to the new address first; a change needs the current address's code first),
 * social accounts (the sign-in service's id and token as the client sends them), and the games an
 * account was used from with the roles their game servers reported. Answers use code 0 for
 * success.
 */
public final class UserCenterRoutes {

    /** "session/bind_type" whose current address passed /api/switch_check. */
    private final Set<String> switchChecked = ConcurrentHashMap.newKeySet();
    /** fp_uid to its games: app_id to {app_id, name, icon}. */
    private final Map<Long, Map<String, JSONObject>> games = new ConcurrentHashMap<>();
    /** "fp_uid/app_id" to the roles reported there. */
    private final Map<String, JSONArray> roles = new ConcurrentHashMap<>();

    private UserCenterRoutes() {
    }

    static void install(StandInServer server) {
        UserCenterRoutes r = new UserCenterRoutes();
        server.route("/api/bind", signedIn(r::bind));
        server.route("/api/switch_check", signedIn(r::switchCheck));
        server.route("/api/switch_bind", signedIn(r::switchBind));
        server.route("/api/social_bind", signedIn(r::socialBind));
        server.route("/api/social_unbind", signedIn(r::socialUnbind));
        server.route("/api/social_login", r::socialLogin);
        server.route("/rolesapi/get_fp_game_list", signedIn(r::gameList));
        server.route("/rolesapi/get_fp_game_role_list", signedIn(r::roleList));
        // The game server's part: {fp_uid, app_id, role_id, role_name, level, server_name}.
        server.route("/rolesapi/report_role", r::reportRole);
    }

    private static AccountRoutes accounts() {
        return AccountRoutes.current;
    }

    /** A path of a signed-in account, with the fp_uid and the key of its session. */
    private interface SessionHandler {
        JSONObject handle(AccountRoutes a, long uid, String session, JSONObject req) throws Exception;
    }

    /** Serves h with the account that session_key names; 110002 when it names none. */
    private static StandInServer.Handler signedIn(SessionHandler h) {
        return req -> {
            AccountRoutes a = accounts();
            String session = req.optString("session_key");
            Long uid = a.sessions.get(session);
            return uid == null ? StandInServer.envelope(110002, "session expired", null) : h.handle(a, uid, session, req);
        };
    }

    /** Binds a not yet bound email or phone with the code sent to it. */
    private JSONObject bind(AccountRoutes a, long uid, String session, JSONObject req) throws Exception {
        String address = AccountRoutes.address(req);
        if (address == null) {
            return StandInServer.envelope(110006, "invalid email or phone number", null);
        }
        int type = req.optInt("bind_type");
        if (a.boundAddress(uid, type) != null) {
            return StandInServer.envelope(110010, "this way is already bound, change it instead", null);
        }
        if (a.addresses.containsKey(address)) {
            return StandInServer.envelope(110008, "already bound to another account", null);
        }
        JSONObject refused = a.checkCode(req, address, req.optString("code"));
        if (refused != null) {
            return refused;
        }
        a.bind(uid, type, address);
        return answer(a, uid, session);
    }

    /** Checks the code sent to the bound address before a change. */
    private JSONObject switchCheck(AccountRoutes a, long uid, String session, JSONObject req) throws Exception {
        int type = req.optInt("bind_type");
        String address = a.boundAddress(uid, type);
        if (address == null) {
            return StandInServer.envelope(110003, "this way is not bound to the account", null);
        }
        JSONObject refused = a.checkCode(req, address, req.optString("code"));
        if (refused != null) {
            return refused;
        }
        switchChecked.add(session + "/" + type);
        return StandInServer.envelope(0, "ok", null);
    }

    /** Replaces the bound address, once checked, with a new one and the code sent to it. */
    private JSONObject switchBind(AccountRoutes a, long uid, String session, JSONObject req) throws Exception {
        int type = req.optInt("bind_type");
        if (!switchChecked.contains(session + "/" + type)) {
            return StandInServer.envelope(110015, "verify the current address first", null);
        }
        String address = AccountRoutes.address(req);
        if (address == null) {
            return StandInServer.envelope(110006, "invalid email or phone number", null);
        }
        if (a.addresses.containsKey(address)) {
            return StandInServer.envelope(110008, "already bound to another account", null);
        }
        JSONObject refused = a.checkCode(req, address, req.optString("code"));
        if (refused != null) {
            return refused;
        }
        switchChecked.remove(session + "/" + type);
        unbind(a, uid, type);
        a.bind(uid, type, address);
        return answer(a, uid, session);
    }

    /** Binds the signed-in social account to the session's account. */
    private JSONObject socialBind(AccountRoutes a, long uid, String session, JSONObject req) throws Exception {
        String address = socialAddress(req);
        if (address == null) {
            return StandInServer.envelope(111103, "social_id or access_token missing", null);
        }
        int type = req.optInt("bind_type");
        if (a.boundAddress(uid, type) != null) {
            return StandInServer.envelope(110010, "this way is already bound", null);
        }
        if (a.addresses.containsKey(address)) {
            return StandInServer.envelope(110008, "already bound to another account", null);
        }
        bindSocial(a, uid, req, address);
        return answer(a, uid, session);
    }

    private JSONObject socialUnbind(AccountRoutes a, long uid, String session, JSONObject req) throws Exception {
        if (!unbind(a, uid, req.optInt("bind_type"))) {
            return StandInServer.envelope(110003, "this way is not bound to the account", null);
        }
        return answer(a, uid, session);
    }

    /** Signs in the account the social account is bound to; a new account on its first sign-in. */
    private JSONObject socialLogin(JSONObject req) throws Exception {
        AccountRoutes a = accounts();
        String address = socialAddress(req);
        if (address == null) {
            return StandInServer.envelope(111103, "social_id or access_token missing", null);
        }
        Long uid = a.addresses.get(address);
        if (uid == null) {
            uid = a.newUser();
            bindSocial(a, uid, req, address);
        }
        JSONObject data = a.user(uid, req.optInt("bind_type"));
        game(uid, req);
        return StandInServer.envelope(0, "ok", data);
    }

    /** The games the session's account was used from: this one and those with reported roles. */
    private JSONObject gameList(AccountRoutes a, long uid, String session, JSONObject req) throws Exception {
        game(uid, req);
        return StandInServer.envelope(0, "ok", new JSONObject().put("games", new JSONArray(games.get(uid).values())));
    }

    private JSONObject roleList(AccountRoutes a, long uid, String session, JSONObject req) throws Exception {
        JSONArray list = roles.getOrDefault(uid + "/" + req.optString("search_app_id"), new JSONArray());
        return StandInServer.envelope(0, "ok", new JSONObject().put("roles", list));
    }

    private JSONObject reportRole(JSONObject req) throws Exception {
        long uid = req.optLong("fp_uid");
        String appId = req.optString("app_id");
        if (!accounts().users.containsKey(uid) || appId.isEmpty()) {
            return StandInServer.envelope(110009, "no such account or app", null);
        }
        games.computeIfAbsent(uid, k -> new ConcurrentHashMap<>()).putIfAbsent(appId,
                new JSONObject().put("app_id", appId).put("name", appId).put("icon", ""));
        JSONObject role = new JSONObject().put("role_id", req.optString("role_id")).put("role_name", req.optString("role_name"))
                .put("level", req.optInt("level")).put("server_name", req.optString("server_name"));
        roles.computeIfAbsent(uid + "/" + appId, k -> new JSONArray()).put(role);
        return StandInServer.envelope(0, "ok", null);
    }

    /** Records the requesting app (named by its bundle id) as a game of the account. */
    private void game(long uid, JSONObject req) throws Exception {
        String appId = req.optString("app_id");
        games.computeIfAbsent(uid, k -> new ConcurrentHashMap<>()).put(appId, new JSONObject()
                .put("app_id", appId).put("name", req.optString("bundle_id", appId)).put("icon", ""));
    }

    /** The account with its current session, after a change of its binds. */
    private static JSONObject answer(AccountRoutes a, long uid, String session) throws Exception {
        return StandInServer.envelope(0, "ok", a.userData(uid, session, a.sessionTypes.getOrDefault(session, 0)));
    }

    /** "social<bind_type>:<social_id>" of a sign-in that carries an id and a token, else null. */
    private static String socialAddress(JSONObject req) {
        String id = req.optString("social_id");
        return id.isEmpty() || req.optString("access_token").isEmpty() ? null : "social" + req.optInt("bind_type") + ":" + id;
    }

    /** Binds the social account, shown by the name, email or id it came with. */
    private static void bindSocial(AccountRoutes a, long uid, JSONObject req, String address) throws Exception {
        a.bind(uid, req.optInt("bind_type"), address);
        String name = req.optString("social_name");
        name = name.isEmpty() ? req.optString("social_email") : name;
        JSONArray binds = a.users.get(uid).getJSONArray("bind_info");
        binds.getJSONObject(binds.length() - 1).put("display_name", name.isEmpty() ? req.optString("social_id") : name);
    }

    /** Removes the bind of this type; false when there was none. */
    private static boolean unbind(AccountRoutes a, long uid, int type) {
        JSONArray binds = a.users.get(uid).optJSONArray("bind_info");
        for (int i = 0; binds != null && i < binds.length(); i++) {
            if (binds.optJSONObject(i).optInt("bind_type") == type) {
                a.addresses.remove(binds.optJSONObject(i).optString("address"));
                binds.remove(i);
                return true;
            }
        }
        return false;
    }
}
