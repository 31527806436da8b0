/*
 * Sends crash calls through FPX.call and checks the user data, keys and event files Crashlytics
 * writes. A platform_login event is then posted, and the stored user id must switch to the account
 * id set in FPXData.
 */
package com.obterex.sdk.fpx.crash;

import com.obterex.sdk.TestGame;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXUserData;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashWrapperTest {

    @Test
    public void crashCallsAndLoginReachCrashlytics() throws Exception {
        TestGame game = TestGame.agreed();

        // This log line is not an event of its own; it shows up inside the next recorded event.
        FPX.call("crash", "crashLog", Collections.singletonMap("log_message", "entered dungeon"));
        FPX.call("crash", "setUserId", Collections.singletonMap("userId", "user-42"));
        Map<String, Object> keys = new HashMap<>();
        keys.put("level", 7);
        keys.put("hero", "knight");
        // Each entry of the map becomes a key. The int 7 is read back as the string "7".
        FPX.call("crash", "setCustomKey", keys);
        // A map with only log_message is recorded with that message as the reason.
        FPX.call("crash", "recordException", Collections.singletonMap("log_message", "boss fight failed"));
        Map<String, Object> exception = new HashMap<>();
        exception.put("name", "GameError");
        exception.put("reason", "bad state");
        // A third form of stack trace: a List of JSONObject frames. It gives the same symbol, file
        // and offset as the array and text forms.
        exception.put("stackTrace", Collections.singletonList(
                new JSONObject("{\"class\":\"com.game.Hero\",\"method\":\"attack\",\"file\":\"Hero.cs\",\"line\":42}")));
        FPX.call("crash", "recordException", exception);
        TestGame.idle();

        assertEquals("user-42", new JSONObject(CrashlyticsFiles.read("user-data").get(0)).getString("userId"));
        JSONObject storedKeys = new JSONObject(CrashlyticsFiles.read("keys").get(0));
        assertEquals("7", storedKeys.getString("level"));
        assertEquals("knight", storedKeys.getString("hero"));
        List<String> events = CrashlyticsFiles.read("event");
        // Only the two recordException calls produce event files; crashLog, setUserId and
        // setCustomKey write none.
        assertEquals(2, events.size());
        assertTrue(events.get(0).contains("\"reason\":\"boss fight failed\""));
        assertTrue(events.get(0).contains("entered dungeon"));
        assertTrue(events.get(1).contains("\"reason\":\"GameError:bad state\""));
        assertTrue(events.get(1).contains("\"symbol\":\"com.game.Hero.attack\",\"file\":\"Hero.cs\",\"offset\":42"));

        FPXUserData user = new FPXUserData();
        user.accountId = "account-7";
        // The user data is set before the login event is posted, so the Crashlytics user id is
        // taken from the account id.
        FPXData.getInstance().updateUserData(user);
        FPXEventHandler.buildEvent().setTag("platform_login").post();
        TestGame.idle();
        assertEquals("account-7", new JSONObject(CrashlyticsFiles.read("user-data").get(0)).getString("userId"));
        game.stop();
    }
}
