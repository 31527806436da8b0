// Stand-in for the account (passport) server's paths (the "fp_account" http domain: login config,
// verification codes, code/password/session/fp_uid logins, captcha check, the country-code list), on
// the local StandInServer; the FPX server's paths that the account SDK calls are PlatformRoutes'.
// It answers from what it is sent: a code is accepted only after it was sent to that address, a
// session key names the user it was issued to, a user is created on first login.
package com.obterex.stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/**
 * Accounts (fp_uid) with their bound email, phone and password; codes sent to addresses; sessions;
 * and the captcha gate. Answers use code 0 for success. The FPX server's paths are PlatformRoutes'.
 */
public final class AccountRoutes {

    /** bind_type codes the client sends. */
    private static final int PHONE = 101;
    private static final int EMAIL = 102;
    private static final int ACCOUNT = 114;
    /** Failed code or password checks of a device after which a captcha is asked for (110011). */
    private static final int FAILURES_BEFORE_CAPTCHA = 2;
    private static final Pattern EMAIL_FORMAT = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern PHONE_FORMAT = Pattern.compile("^[0-9]{5,15}$");
    private static final String[][] CSC_LIST = {
            {"1", "United States"}, {"44", "United Kingdom"}, {"49", "Germany"},
            {"81", "Japan"}, {"82", "Korea"}, {"86", "China"},
    };

    static volatile AccountRoutes current;

    private final SecureRandom random = new SecureRandom();
    private final AtomicLong nextUid = new AtomicLong(10001);
    final Map<Long, JSONObject> users = new ConcurrentHashMap<>();
    /** "email:a@b.c", "phone:86-138..." or "account:name" to fp_uid. */
    final Map<String, Long> addresses = new ConcurrentHashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** Address to the code last sent there. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    final Map<String, Long> sessions = new ConcurrentHashMap<>();
    final Map<String, Integer> sessionTypes = new ConcurrentHashMap<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();

    private AccountRoutes() {
    }

    static void install(StandInServer server) {
        AccountRoutes r = new AccountRoutes();
        current = r;
        PlatformRoutes.passportSessions = session -> {
            Long uid = session == null ? null : r.sessions.get(session);
            return uid == null ? null : String.valueOf(uid);
        };
        server.route("/api/get_config", req -> r.config(server.baseUrl()));
        server.context("/api/csc_list", exchange -> {
            byte[] out = cscList().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.route("/api/send_code", r::sendCode);
        server.route("/api/send_code_session", r::sendCodeSession);
        server.route("/api/send_code_fpuid", r::sendCodeUid);
        server.route("/api/login", r::login);
        server.route("/api/password_login", r::passwordLogin);
        server.route("/api/fpuid_login", r::uidLogin);
        server.route("/api/session_login", r::sessionLogin);
        server.route("/api/get_login_info", r::loginInfo);
        server.route("/api/behavior_verify", r::behaviorVerify);
    }

    /**
     * The code last sent to address ("email:a@b.c" or "phone:86-13800000000") on the server started
     * last, or null; the player reads it from the log, a test from here.
     */
    public static String codeSentTo(String address) {
        AccountRoutes r = current;
        return r == null ? null : r.codes.get(address);
    }

    /** The plain GET the config points at: a JSON array of {csc, name}. */
    private static String cscList() {
        JSONArray list = new JSONArray();
        for (String[] csc : CSC_LIST) {
            JSONObject item = new JSONObject();
            try {
                list.put(item.put("csc", csc[0]).put("name", csc[1]));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return list.toString();
    }

    private JSONObject config(String baseUrl) throws Exception {
        JSONObject data = new JSONObject()
                .put("mobile_csc_url", baseUrl + "/api/csc_list")
                .put("default_mobile_csc", "1")
                .put("tips_url", baseUrl + "/pages/account_tips")
                .put("default_login_type", EMAIL)
                .put("login_support_type", new JSONArray().put(EMAIL).put(PHONE).put(ACCOUNT).put(13).put(10))
                .put("bind_support_type", new JSONArray().put(EMAIL).put(PHONE).put(13).put(10));
        return StandInServer.envelope(0, "ok", data);
    }

    private JSONObject sendCode(JSONObject req) throws Exception {
        String address = address(req);
        if (address == null) {
            return StandInServer.envelope(110006, "invalid email or phone number", null);
        }
        return send(req, address);
    }

    private JSONObject sendCodeSession(JSONObject req) throws Exception {
        Long uid = sessions.get(req.optString("session_key"));
        if (uid == null) {
            return StandInServer.envelope(110002, "session expired", null);
        }
        return sendToBound(req, uid);
    }

    private JSONObject sendCodeUid(JSONObject req) throws Exception {
        return sendToBound(req, req.optLong("fp_uid"));
    }

    private JSONObject sendToBound(JSONObject req, long uid) throws Exception {
        String address = boundAddress(uid, req.optInt("bind_type"));
        if (address == null) {
            return StandInServer.envelope(110003, "this way is not bound to the account", null);
        }
        return send(req, address);
    }

    /** Sends a new code to address; a bind code (code_type 2) only to an address of no account. */
    private JSONObject send(JSONObject req, String address) throws Exception {
        if (needsCaptcha(req)) {
            return StandInServer.envelope(110011, "please complete the captcha", null);
        }
        if (req.optInt("code_type") == 2 && addresses.containsKey(address)) {
            return StandInServer.envelope(110008, "already bound to another account", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(address, code);
        System.out.println("[AccountRoutes] code " + code + " sent to " + address);
        return StandInServer.envelope(0, "ok", null);
    }

    /** Signs in with the code sent to the address; the address's account is created at need. */
    private JSONObject login(JSONObject req) throws Exception {
        String address = address(req);
        if (address == null) {
            return StandInServer.envelope(110006, "invalid email or phone number", null);
        }
        JSONObject refused = checkCode(req, address, req.optString("code"));
        if (refused != null) {
            return refused;
        }
        Long uid = addresses.get(address);
        if (uid == null) {
            uid = newUser();
            bind(uid, req.optInt("bind_type"), address);
        }
        return StandInServer.envelope(0, "ok", user(uid, req.optInt("bind_type")));
    }

    /** A new username creates its account with this password; a known one must match it. */
    private JSONObject passwordLogin(JSONObject req) throws Exception {
        String name = req.optString("username");
        String password = req.optString("password");
        if (name.isEmpty() || password.isEmpty()) {
            return StandInServer.envelope(110005, "wrong username or password", null);
        }
        if (needsCaptcha(req)) {
            return StandInServer.envelope(110011, "please complete the captcha", null);
        }
        String address = "account:" + name;
        Long uid = addresses.get(address);
        if (uid == null) {
            uid = newUser();
            bind(uid, ACCOUNT, address);
            passwords.put(address, password);
        } else if (!password.equals(passwords.get(address))) {
            fail(req);
            return StandInServer.envelope(110005, "wrong username or password", null);
        }
        return StandInServer.envelope(0, "ok", user(uid, ACCOUNT));
    }

    /** Verifies the account fp_uid with its password or with a code sent to its bound address. */
    private JSONObject uidLogin(JSONObject req) throws Exception {
        long uid = req.optLong("fp_uid");
        int type = req.optInt("bind_type");
        String address = boundAddress(uid, type);
        if (address == null) {
            return StandInServer.envelope(110003, "this way is not bound to the account", null);
        }
        if (type == ACCOUNT) {
            if (needsCaptcha(req)) {
                return StandInServer.envelope(110011, "please complete the captcha", null);
            }
            if (!req.optString("password").equals(passwords.get(address))) {
                fail(req);
                return StandInServer.envelope(110005, "wrong username or password", null);
            }
        } else {
            JSONObject refused = checkCode(req, address, req.optString("code"));
            if (refused != null) {
                return refused;
            }
        }
        return StandInServer.envelope(0, "ok", user(uid, type));
    }

    /** A known session signs its user in again with the same session. */
    private JSONObject sessionLogin(JSONObject req) throws Exception {
        String session = req.optString("session_key");
        Long uid = sessions.get(session);
        if (uid == null) {
            return StandInServer.envelope(110002, "session expired, please sign in again", null);
        }
        return StandInServer.envelope(0, "ok", userData(uid, session, sessionTypes.get(session)));
    }

    private JSONObject loginInfo(JSONObject req) throws Exception {
        JSONObject user = users.get(req.optLong("fp_uid"));
        if (user == null) {
            return StandInServer.envelope(110009, "no such account", null);
        }
        JSONArray binds = userData(user.getLong("fp_uid"), "", 0).getJSONArray("bind_info");
        JSONObject data = new JSONObject().put("fp_uid", user.getLong("fp_uid")).put("bind_info", binds);
        if (binds.length() > 0) {
            data.put("default_bind_type", binds.getJSONObject(0).getInt("bind_type"));
        }
        return StandInServer.envelope(0, "ok", data);
    }

    /** A captcha rid clears the device's failures. */
    private JSONObject behaviorVerify(JSONObject req) throws Exception {
        JSONObject verify = req.optJSONObject("verify_data");
        if (verify == null || verify.optString("rid").isEmpty()) {
            return StandInServer.envelope(110012, "captcha not passed", null);
        }
        failures.remove(req.optString("device_id"));
        return StandInServer.envelope(0, "ok", null);
    }

    /** null when the code is the one sent to address (it is used up), else the refusal. */
    JSONObject checkCode(JSONObject req, String address, String code) {
        if (needsCaptcha(req)) {
            return StandInServer.envelope(110011, "please complete the captcha", null);
        }
        String sent = codes.get(address);
        if (sent == null || !sent.equals(code)) {
            fail(req);
            return StandInServer.envelope(110007, "wrong verification code", null);
        }
        codes.remove(address);
        return null;
    }

    private boolean needsCaptcha(JSONObject req) {
        return failures.getOrDefault(req.optString("device_id"), 0) >= FAILURES_BEFORE_CAPTCHA;
    }

    private void fail(JSONObject req) {
        failures.merge(req.optString("device_id"), 1, Integer::sum);
    }

    /** "email:..." or "phone:csc-mobile" of a code request, or null when malformed. */
    static String address(JSONObject req) {
        if (req.optInt("bind_type") == PHONE) {
            String mobile = req.optString("mobile");
            String csc = req.optString("csc");
            return PHONE_FORMAT.matcher(mobile).matches() && !csc.isEmpty() ? "phone:" + csc + "-" + mobile : null;
        }
        String email = req.optString("email").trim().toLowerCase();
        return EMAIL_FORMAT.matcher(email).matches() ? "email:" + email : null;
    }

    long newUser() throws Exception {
        long uid = nextUid.getAndIncrement();
        users.put(uid, new JSONObject().put("fp_uid", uid).put("bind_info", new JSONArray()));
        return uid;
    }

    void bind(long uid, int type, String address) throws Exception {
        addresses.put(address, uid);
        users.get(uid).getJSONArray("bind_info").put(new JSONObject()
                .put("bind_type", type).put("display_name", mask(address)).put("address", address));
    }

    String boundAddress(long uid, int type) {
        JSONObject user = users.get(uid);
        JSONArray binds = user == null ? new JSONArray() : user.optJSONArray("bind_info");
        for (int i = 0; i < binds.length(); i++) {
            if (binds.optJSONObject(i).optInt("bind_type") == type) {
                return binds.optJSONObject(i).optString("address");
            }
        }
        return null;
    }

    /** The user with a new session of this login type. */
    JSONObject user(long uid, int type) throws Exception {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, uid);
        sessionTypes.put(session, type);
        return userData(uid, session, type);
    }

    JSONObject userData(long uid, String session, int type) throws Exception {
        JSONObject user = users.get(uid);
        JSONArray binds = new JSONArray();
        String name = String.valueOf(uid);
        for (int i = 0; i < user.getJSONArray("bind_info").length(); i++) {
            JSONObject bind = user.getJSONArray("bind_info").getJSONObject(i);
            binds.put(new JSONObject().put("bind_type", bind.getInt("bind_type")).put("display_name", bind.getString("display_name")));
            if (bind.getInt("bind_type") == type || i == 0) {
                name = bind.getString("display_name");
            }
        }
        return new JSONObject().put("fp_uid", uid).put("session_key", session).put("login_type", type)
                .put("display_name", name).put("bind_info", binds);
    }

    /** "a***@b.c", "+86 ****0000", or the username. */
    private static String mask(String address) {
        String value = address.substring(address.indexOf(':') + 1);
        if (address.startsWith("email:")) {
            return value.charAt(0) + "***" + value.substring(value.indexOf('@'));
        }
        if (address.startsWith("phone:")) {
            String mobile = value.substring(value.indexOf('-') + 1);
            return "+" + value.substring(0, value.indexOf('-')) + " ****" + mobile.substring(mobile.length() - 4);
        }
        return value;
    }
}
