package com.obterex.sdk.bi;

import com.obterex.sdk.TestGame;
import com.obterex.stubs.server.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the BI events the stand-in server received on the tracking upload path.
 */
public final class BiUploads {

    private BiUploads() {
    }

    /**
     * Every uploaded event whose "event" (or, for custom events, "event_tag") is name, oldest first.
     */
    public static List<JSONObject> named(StandInServer server, String name) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject request : server.requests(BIReport.UPLOAD_PATH)) {
            JSONArray events = request.optJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.optJSONObject(i);
                if (name.equals(event.optString("event", event.optString("event_tag")))) {
                    found.add(event);
                }
            }
        }
        return found;
    }

    /**
     * Waits (about seconds s at most, running the main looper) until count events named name arrived.
     */
    public static List<JSONObject> await(StandInServer server, String name, int count, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds && named(server, name).size() < count; i++) {
            TestGame.idle();
        }
        return named(server, name);
    }
}
