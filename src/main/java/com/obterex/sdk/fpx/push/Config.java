/*
 * Holds the push server address that FcmPushHelper looks up in attachBaseContext and copies into
 * FcmPushConfig in init.
 */
package com.obterex.sdk.fpx.push;

public class Config {
    public String serverUrl;
}
