package com.obterex.sdk.fpx.core.msg_notify;

import com.milavia.sdk.base.log.FunLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process event bus of the SDK. An event posted with buildEvent().setTag(..).put(..).post()
 * reaches every registered listener at once, on the posting thread, in registration order.
 */
public class FPXEventHandler {

    /**
     * Receives every posted event; listeners pick theirs by tag.
     */
    public interface OnEventListener {
        void onEvent(Event event);
    }

    /**
     * A tagged event with optional values.
     */
    public static class Event {
        private String tag;
        private final Map<String, Object> values = new HashMap<>();

        public Event setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Event put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public String tag() {
            return tag;
        }

        public void post() {
            FPXEventHandler.post(this);
        }
    }

    private static final List<OnEventListener> sListeners = new CopyOnWriteArrayList<>();

    public static Event buildEvent() {
        return new Event();
    }

    public static void register(OnEventListener listener) {
        sListeners.add(listener);
    }

    private static void post(Event event) {
        FunLog.d("[FPXEventHandler|post] tag: {0}", event.tag());
        for (OnEventListener listener : sListeners) {
            listener.onEvent(event);
        }
    }
}
