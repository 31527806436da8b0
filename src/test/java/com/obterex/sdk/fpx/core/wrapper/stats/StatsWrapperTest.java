/*
 * Drives the tracking module through FPX.call the way a game does and checks what reaches the test
 * server. It covers the device fingerprint set up at start, events of each track type, the RUM
 * rate, the game info merged into event properties, trackCustom, and getTrackingInfo. TestGame
 * stands in for the game and its server, and BiUploads reads the uploaded events by name. The
 * calls depend on their order: setGameInfo and each setRUMFrequency act only on the track calls
 * made after them.
 */
package com.obterex.sdk.fpx.core.wrapper.stats;

import com.milavia.sdk.base.event_notify.FunNotify;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.sdk.TestGame;
import com.obterex.sdk.bi.BiUploads;
import com.obterex.sdk.fpx.core.FPX;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The tracking module as the game calls it: the device fingerprint at init (job 4), track by
 * type (job 1), and trackCustom, setGameInfo, setRUMFrequency and getTrackingInfo (job 2).
 */
@RunWith(RobolectricTestRunner.class)
public class StatsWrapperTest {

    @Test
    public void fingerprintTrackAndTrackingFunctions() throws Exception {
        TestGame game = TestGame.agreed();
        try {
            // Job 4: the token went to /decdevicetoken; the id it was exchanged for is stored and set.
            for (int i = 0; i < 8 && FunDevice.getFpDeviceId() == null; i++) {
                TestGame.idle();
            }
            JSONObject tokenRequest = game.server.requests("/decdevicetoken").get(0);
            assertTrue(tokenRequest.getString("fp_device_token").startsWith("sm"));
            assertEquals("1001", tokenRequest.getString("app_id"));
            String deviceId = FunDevice.getFpDeviceId();
            // The id is checked only for shape: 32 lowercase hex characters.
            assertTrue(deviceId.matches("[0-9a-f]{32}"));
            assertEquals(deviceId, FunSPref.getStr(game.activity(), "fp_device_id_sp"));

            // Wait for the launch events, so no upload is pending.
            BiUploads.await(game.server, "launch_start", 1, 8);
            // Set before any track call so that area_id and game_version show up in the properties
            // of t_bi below.
            FPX.call("tracking", "setGameInfo", params("area_id", "a1", "game_version", "2.3"));
            // At rate 0 this type 3 event is dropped and never uploaded, as asserted at the end.
            FPX.call("tracking", "setRUMFrequency", params("rate", "0"));
            FPX.call("tracking", "track", params("event", "t_rum_off", "type", 3));
            FPX.call("tracking", "setRUMFrequency", params("rate", "100"));
            // Type 3 is given here as the string "3", and the event still goes out as RUM. The
            // null trace inside detail goes along with it.
            FPX.call("tracking", "track", params("event", "t_rum", "type", "3", "detail", params("latency", 12, "trace", null)));
            // The account code's request monitoring comes in through FunNotify.
            FunNotify.SendEvent("traceRum", params("eventName", "service_monitoring", "tag", "rum",
                    "details", params("http_status", 200)));
            // For type 1, extra and detail are merged into one detail object, so a and b both show
            // up there.
            FPX.call("tracking", "track", params("event", "t_bi", "type", 1,
                    "extra", params("a", 1), "detail", params("b", "x")));
            // Type 2 gives no BI upload; only type 1 and type 0 reach the BI server here.
            FPX.call("tracking", "track", params("event", "t_ad", "type", 2));
            // Type 0 gives exactly one BI upload; the count is asserted further down.
            FPX.call("tracking", "track", params("event", "t_both", "type", 0));
            // A null value, as game scripts and JSON hand over, is kept.
            FPX.call("tracking", "track", params("event", "t_null", "type", 0, "extra", params("a", 2, "n", null)));
            // The event_tag becomes the event name, and the keys of data are read straight off
            // that event.
            FPX.call("tracking", "trackCustom", params("event_tag", "my_tag", "data", params("k", "v")));

            // Queued: not sent at once, but with the next upload.
            TestGame.idle();
            // One idle round is not enough to upload, which shows the events are queued and not
            // sent one by one.
            assertTrue(BiUploads.named(game.server, "t_bi").isEmpty());
            JSONObject bi = BiUploads.await(game.server, "t_bi", 1, 8).get(0);
            assertEquals("custom", bi.getString("event_tag"));
            assertEquals("app", bi.getString("log_source"));
            assertEquals("1001", bi.getString("app_id"));
            assertEquals(1, bi.getJSONObject("detail").getInt("a"));
            assertEquals("x", bi.getJSONObject("detail").getString("b"));
            JSONObject properties = bi.getJSONObject("properties");
            assertEquals("google", properties.getString("channel_id"));
            assertEquals(deviceId, properties.getString("fp_device_id"));
            assertEquals("a1", properties.getString("area_id"));
            assertEquals("2.3", properties.getString("game_version"));
            assertTrue(properties.has("game_uid"));

            // This event was sent after the rate was set back to 100, so it arrives with
            // data_version 2.0 and network information.
            JSONObject rum = BiUploads.named(game.server, "t_rum").get(0);
            assertEquals("2.0", rum.getString("data_version"));
            assertEquals(12, rum.getJSONObject("detail").getInt("latency"));
            assertTrue(rum.getJSONObject("properties").has("network_info"));
            assertEquals(200, BiUploads.named(game.server, "service_monitoring").get(0)
                    .getJSONObject("detail").getInt("http_status"));
            assertTrue(BiUploads.named(game.server, "t_rum_off").isEmpty());
            assertTrue(BiUploads.named(game.server, "t_ad").isEmpty());
            assertEquals(1, BiUploads.named(game.server, "t_both").size());
            JSONObject withNull = BiUploads.await(game.server, "t_null", 1, 8).get(0).getJSONObject("detail");
            assertEquals(2, withNull.getInt("a"));
            assertTrue(withNull.isNull("n"));
            assertEquals("v", BiUploads.named(game.server, "my_tag").get(0).getString("k"));

            // getTrackingInfo returns JSON text. Its launch_id must equal the one on the
            // launch_start event of the same launch.
            JSONObject info = new JSONObject((String) FPX.call("tracking", "getTrackingInfo", new HashMap<>()));
            assertEquals(BiUploads.named(game.server, "launch_start").get(0).getString("launch_id"),
                    info.getString("launch_id"));
            assertEquals(deviceId, info.getJSONObject("properties").getString("fp_device_id"));
            assertFalse(info.getJSONObject("properties").getString("bundle_id").isEmpty());
        } finally {
            // Runs in finally, so a failed assertion still stops the game before the next test.
            game.stop();
        }
    }

    /**
     * Pairs the arguments as key, value, key, value. For example, ("a", 1, "n", null) gives {a=1,
     * n=null}, and HashMap keeps the null. An odd count throws on the missing value, and a key
     * that is not a String throws ClassCastException.
     */
    private static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
