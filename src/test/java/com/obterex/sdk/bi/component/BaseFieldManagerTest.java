package com.obterex.sdk.bi.component;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Which property tiers an event carries.
 */
public class BaseFieldManagerTest {

    @Test
    public void tiersByEvent() {
        // A game event: device ids and user fields, no hardware.
        assertTrue(BaseFieldManager.isP0("level_up"));
        assertTrue(BaseFieldManager.isP1("level_up"));
        assertFalse(BaseFieldManager.isP2("level_up"));
        // Launch events come before any sign-in: no user fields, hardware on the start.
        assertTrue(BaseFieldManager.isP0("launch_start"));
        assertFalse(BaseFieldManager.isP1("launch_start"));
        assertTrue(BaseFieldManager.isP2("launch_start"));
        assertFalse(BaseFieldManager.isP2("launch_end"));
        // A session start carries all three; the heartbeat none.
        assertTrue(BaseFieldManager.isP1("session_start") && BaseFieldManager.isP2("session_start"));
        assertFalse(BaseFieldManager.isP0("heartbeat") || BaseFieldManager.isP1("heartbeat")
                || BaseFieldManager.isP2("heartbeat"));
    }
}
