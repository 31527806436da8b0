package com.obterex.sdk.bi;

import android.app.Activity;

import com.obterex.sdk.TestGame;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 3: the launch from the core's start, the session and its heartbeat from a login as the
 * platform reports it, both ends when the game activity goes, and first_open only once.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchSessionTest {

    @Test
    public void launchLoginSessionAndEnds() throws Exception {
        TestGame game = TestGame.agreed();
        try {
            // What the platform calls on a successful login of a new user (PlatformCallback).
            FunLogAgent.getInstance().setUserInfo("acc-1", 1600000000L * 1000L);
            FPXLogAgent.getInstance().traceEvent("new_user", "core", new HashMap<>());
            FunLogAgent.getInstance().onGameStart();
            FPXLogAgent.getInstance().loginResult(true, "");
            JSONObject newUser = BiUploads.await(game.server, "new_user", 1, 8).get(0);
            assertEquals("acc-1", newUser.getString("fpid"));
            assertEquals(1600000000000L, newUser.getJSONObject("properties").getLong("fpid_create_ts"));
            String launchId = BiUploads.named(game.server, "launch_start").get(0).getString("launch_id");
            assertTrue(launchId.startsWith("launch_"));
            assertEquals(1, BiUploads.named(game.server, "first_open").size());
            JSONObject session = BiUploads.named(game.server, "session_start").get(0);
            String sessionId = session.getString("session_id");
            assertEquals(launchId, session.getString("launch_id"));
            assertEquals("success", BiUploads.named(game.server, "login_result").get(0)
                    .getJSONObject("detail").getString("result"));
            assertEquals(sessionId, BiUploads.named(game.server, "heartbeat").get(0).getString("session_id"));

            // A minute on, the next beat; then the activity goes: session_end and launch_end go out
            // at once (with the queued beat), and the beats stop.
            ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
            game.controller.pause().stop().destroy();
            List<JSONObject> sessionEnds = BiUploads.await(game.server, "session_end", 1, 2);
            assertEquals(sessionId, sessionEnds.get(0).getString("session_id"));
            assertEquals(launchId, BiUploads.named(game.server, "launch_end").get(0).getString("launch_id"));
            ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
            TestGame.idle();
            assertEquals(2, BiUploads.named(game.server, "heartbeat").size());

            // A new game activity opens a new launch; first_open stays the only one.
            Robolectric.buildActivity(Activity.class).setup();
            List<JSONObject> launches = BiUploads.await(game.server, "launch_start", 2, 8);
            assertNotEquals(launchId, launches.get(1).getString("launch_id"));
            assertEquals(1, BiUploads.named(game.server, "first_open").size());
        } finally {
            game.stop();
        }
    }
}
