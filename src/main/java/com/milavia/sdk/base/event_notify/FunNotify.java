/*
 * Keeps one listener list per event name and delivers each sent event through that list,
 * synchronously. An event name that has no registered listener is dropped without error.
 */
package com.milavia.sdk.base.event_notify;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A process-wide event bus: SendEvent calls the listeners registered for that event name, in
 * registration order, on the caller's thread.
 */
public class FunNotify {
    private static final ConcurrentHashMap<String, List<OnEventListener>> LISTENERS = new ConcurrentHashMap<>();

    public interface OnEventListener {
        void onEvent(String event, Map data);
    }

    public static void register(String event, OnEventListener listener) {
        List<OnEventListener> list = LISTENERS.get(event);
        if (list == null) {
            // Calling putIfAbsent and then get again means that two threads registering the first
            // listener for a name both add to the same list.
            LISTENERS.putIfAbsent(event, new CopyOnWriteArrayList<OnEventListener>());
            list = LISTENERS.get(event);
        }
        // Registering the same listener twice means it is called twice for each event.
        list.add(listener);
    }

    public static void SendEvent(String event, Map data) {
        List<OnEventListener> list = LISTENERS.get(event);
        if (list == null) {
            return;
        }
        // A CopyOnWriteArrayList iterates over a snapshot, so a listener registered during
        // delivery is first called on the next send.
        for (OnEventListener listener : list) {
            listener.onEvent(event, data);
        }
    }
}
