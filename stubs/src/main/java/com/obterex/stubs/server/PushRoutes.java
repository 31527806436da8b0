// Stand-in for the push server's paths (/apiv2/...): device-token registration, topic subscriptions
// and the scheduled (repeating) notification tasks, kept per app and user for as long as the server runs.
package com.obterex.stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The push server's routes. Each request carries app_id and user_id; the answer is a {code,msg,data}
 * envelope with code 1 on success, or 400 when a field the path needs is missing.
 */
final class PushRoutes {
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> topics = new ConcurrentHashMap<>();
    private final Map<String, Map<String, JSONObject>> tasks = new ConcurrentHashMap<>();

    private PushRoutes() {
    }

    static void install(StandInServer server) {
        PushRoutes push = new PushRoutes();
        server.route("/apiv2/register", push::register);
        server.route("/apiv2/subscribe", r -> push.topics(r, true));
        server.route("/apiv2/unsubscribe", r -> push.topics(r, false));
        server.route("/apiv2/add_task", push::addTask);
        server.route("/apiv2/cancel_task", push::cancelTask);
    }

    private static String user(JSONObject request) {
        return request.optString("app_id") + "/" + request.optString("user_id");
    }

    /** Stores the user's device token; the last one registered wins. */
    private JSONObject register(JSONObject request) throws Exception {
        String token = request.optString("device_token");
        if (token.isEmpty()) {
            return StandInServer.envelope(400, "device_token missing", null);
        }
        tokens.put(user(request), token);
        return StandInServer.envelope(1, "ok", new JSONObject().put("device_token", token)
                .put("channel", request.optString("channel")));
    }

    /** Adds or removes the listed topics and answers with the user's topics afterwards. */
    private JSONObject topics(JSONObject request, boolean subscribe) throws Exception {
        JSONArray list = request.optJSONArray("topics");
        if (list == null) {
            return StandInServer.envelope(400, "topics must be a list", null);
        }
        Set<String> set = topics.computeIfAbsent(user(request), k -> new TreeSet<>());
        synchronized (set) {
            for (int i = 0; i < list.length(); i++) {
                if (subscribe) {
                    set.add(list.optString(i));
                } else {
                    set.remove(list.optString(i));
                }
            }
            return StandInServer.envelope(1, "ok", new JSONObject().put("topics", new JSONArray(set)));
        }
    }

    /** Keeps the task under its message_id; type 1 repeats every interval seconds, type 2 fires once. */
    private JSONObject addTask(JSONObject request) throws Exception {
        String id = request.optString("message_id");
        int type = request.optInt("type");
        if (id.isEmpty() || (type != 1 && type != 2)) {
            return StandInServer.envelope(400, "message_id and type 1 or 2 needed", null);
        }
        tasks.computeIfAbsent(user(request), k -> new ConcurrentHashMap<>()).put(id, request);
        return StandInServer.envelope(1, "ok", new JSONObject().put("message_id", id));
    }

    /** Removes the task with message_id, or every task of the user for "-1"; answers how many went. */
    private JSONObject cancelTask(JSONObject request) throws Exception {
        String id = request.optString("message_id");
        Map<String, JSONObject> userTasks = tasks.getOrDefault(user(request), new ConcurrentHashMap<>());
        int removed;
        if ("-1".equals(id)) {
            removed = userTasks.size();
            userTasks.clear();
        } else {
            removed = userTasks.remove(id) == null ? 0 : 1;
        }
        return StandInServer.envelope(1, "ok", new JSONObject().put("cancelled", removed));
    }
}
