/*
 * Turns push receipt and push click events into tracking events handed to one registered callback.
 * A single lazily created instance holds that callback. Both reporting methods build a map holding
 * a type (info_arrived or info_click), the account id and the title, and send it under the action
 * fpx_push_info. Until a non-null callback is set, both methods do nothing.
 */
package com.obterex.sdk.push.bi;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracking of push receipt and push click reporting
 */

public class BIManager {

    private static BIManager instance;
    private onTrackingCallback onTrackingCallback;

    public static BIManager getInstance() {
        // Created on the first call; later calls return the same object, so a callback set once is
        // seen by every caller of getInstance.
        if (instance == null) {
            instance = new BIManager();
        }
        return instance;
    }

    public void setOnTrackingCallback(BIManager.onTrackingCallback onTrackingCallback) {
        this.onTrackingCallback = onTrackingCallback;
    }

    public interface onTrackingCallback {
        void onEvent(String action, Map<String, Object> data);
    }

    /**
     * Tracking: a push was received
     */
    public void pushReceiver(String accountId, String pushTitle) {
        // Events reported before a callback is registered are dropped, not queued.
        if (onTrackingCallback != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("type", "info_arrived");
            data.put("account_id", accountId);
            data.put("info_title", pushTitle);
            onTrackingCallback.onEvent("fpx_push_info", data);
        }
    }

    /**
     * Tracking: push was clicked
     */
    public void pushReceiverClick(String accountId, String pushTitle) {
        if (onTrackingCallback != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("type", "info_click");
            data.put("account_id", accountId);
            data.put("info_title", pushTitle);
            onTrackingCallback.onEvent("fpx_push_info", data);
        }
    }


}
