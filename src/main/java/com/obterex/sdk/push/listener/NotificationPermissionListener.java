package com.obterex.sdk.push.listener;

/**
 * Receives whether notifications are enabled after the notification settings screen returns.
 */
public interface NotificationPermissionListener {
    void onNotificationPermission(boolean enabled);
}
