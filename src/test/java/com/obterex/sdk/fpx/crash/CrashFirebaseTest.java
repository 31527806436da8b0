/*
 * Feeds exception maps straight to CrashFirebase and reads the events Crashlytics writes to its
 * open session. This checks how the name, reason and stack trace become the recorded reason and
 * frames.
 */
package com.obterex.sdk.fpx.crash;

import com.obterex.sdk.TestGame;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashFirebaseTest {

    /**
     * Two frames in the game's form (class, method, file, line). Each is expected back as symbol
     * class.method, with offset set to line, pc 0 and importance 4.
     */
    private static final String FRAMES = "[{\"class\":\"com.game.Hero\",\"method\":\"attack\",\"file\":\"Hero.cs\",\"line\":42},"
            + "{\"class\":\"com.game.Loop\",\"method\":\"tick\",\"file\":\"Loop.cs\",\"line\":7}]";

    /**
     * The stack trace may come as a JSONArray or as JSON text; text that is not a JSON array is
     * appended to the message, and without a String reason nothing is recorded.
     */
    @Test
    public void recordExceptionParsesEachStackTraceForm() throws Exception {
        TestGame.startProviders();
        CrashFirebase crash = CrashFirebase.getInstance();
        crash.recordException(exception("Fatal", "from array", new JSONArray(FRAMES)));
        // With no name, the reason stands alone and has no "name:" prefix.
        crash.recordException(exception(null, "from text", FRAMES));
        // Text that does not parse as a JSON array goes after the reason, following
        // "\nstackTrace:".
        crash.recordException(exception("Fatal", "from plain text", "at Hero.attack"));
        // Without a reason nothing is written, which is why only three events are expected.
        crash.recordException(exception("Fatal", null, FRAMES));
        TestGame.idle();

        // Files come back sorted by path, and the assertions take that order to be the order the
        // exceptions were recorded in.
        List<String> events = CrashlyticsFiles.read("event");
        assertEquals(3, events.size());
        String frames = "{\"pc\":0,\"symbol\":\"com.game.Hero.attack\",\"file\":\"Hero.cs\",\"offset\":42,\"importance\":4},"
                + "{\"pc\":0,\"symbol\":\"com.game.Loop.tick\",\"file\":\"Loop.cs\",\"offset\":7,\"importance\":4}]";
        assertTrue(events.get(0).contains("\"reason\":\"Fatal:from array\",\"frames\":[" + frames));
        assertTrue(events.get(1).contains("\"reason\":\"from text\",\"frames\":[" + frames));
        assertTrue(events.get(2).contains("\"reason\":\"Fatal:from plain text\\nstackTrace:at Hero.attack\""));
    }

    /**
     * Null arguments are stored as null values, which is how the missing-name and missing-reason
     * cases are built.
     */
    private static Map<String, Object> exception(String name, String reason, Object stackTrace) {
        Map<String, Object> content = new HashMap<>();
        content.put("name", name);
        content.put("reason", reason);
        content.put("stackTrace", stackTrace);
        return content;
    }
}
