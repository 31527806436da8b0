package com.obterex.sdk;

/**
 * Settings of the push SDK. FcmPushHelper.init fills them from the FPX config before any request;
 * PushServerAPI reads them for the server URL, the request keys and the common parameters.
 */
public class FcmPushConfig {
    /**
     * Base URL of the push server (the "push" http domain).
     */
    public static String serverUrl;
    public static String lang;
    public static String appId;
    /**
     * AES key and IV of the request body, and the HMAC secret of the AUTH header.
     */
    public static String mApiKey;
    public static String mApiIV;
    public static String mAppSecret;
    /**
     * Account id of the logged-in user, sent as user_id.
     */
    public static String userId;
}
