package com.obterex.sdk.push;

/**
 * A local notification as the game describes it. Unset fields keep their defaults (0, null, false).
 */
public class FPNotification {
    public int id;
    public String title;
    public String subTitle;
    public String message;
    /**
     * Payload handed back to the game when the notification is tapped.
     */
    public String data;
    /**
     * Name of a res/raw sound; null for the default sound.
     */
    public String soundName;
    public String imageUrl;
    public int delaySeconds;
    /**
     * A repeating notification is scheduled by the push server every intervalSeconds.
     */
    public boolean repeat;
    public int intervalSeconds;
}
