package com.obterex.sdk.bi.component;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Chooses the property tiers each event carries: P0 (device and channel ids) on every event but
 * the heartbeat, P1 (user and role) on every event but the heartbeat and the launch events that
 * come before any sign-in, P2 (hardware) only on the events that open a launch or a session.
 */
public class BaseFieldManager {

    private static final String HEARTBEAT = "heartbeat";

    private static final Set<String> LAUNCH_EVENTS = new HashSet<>(Arrays.asList(
            "launch_start", "launch_end", "first_open"));

    private static final Set<String> P2_EVENTS = new HashSet<>(Arrays.asList(
            "launch_start", "first_open", "session_start"));

    public static boolean isP0(String eventName) {
        return !HEARTBEAT.equals(eventName);
    }

    public static boolean isP1(String eventName) {
        return !HEARTBEAT.equals(eventName) && !LAUNCH_EVENTS.contains(eventName);
    }

    public static boolean isP2(String eventName) {
        return P2_EVENTS.contains(eventName);
    }
}
