package com.obterex.sdk.account.notify;

import com.milavia.sdk.base.log.FunLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Event bus of the account SDK. An event posted with buildEvent().setTag(..).post()
 * reaches every registered listener at once, on the posting thread, in registration order.
 */
public class EventHandler {

    public interface OnEventListener {
        void onEvent(Event event);
    }

    /**
     * A tagged event.
     */
    public static class Event {
        private String tag;

        public Event setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public String tag() {
            return tag;
        }

        public void post() {
            EventHandler.post(this);
        }
    }

    private static final List<OnEventListener> sListeners = new CopyOnWriteArrayList<>();

    public static Event buildEvent() {
        return new Event();
    }

    public static void register(OnEventListener listener) {
        sListeners.add(listener);
    }

    public static void unregister(OnEventListener listener) {
        sListeners.remove(listener);
    }

    private static void post(Event event) {
        FunLog.d("[EventHandler|post] tag: {0}", event.tag());
        for (OnEventListener listener : sListeners) {
            listener.onEvent(event);
        }
    }
}
