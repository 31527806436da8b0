/*
 * Holds SDK settings as public mutable fields with no logic: server and help center endpoints, app
 * ids, keys, channel and login ids, and integer options. Fields start null or 0, except
 * apiVersion, which is "v1", and isOpenLoginToast, which is 1.
 */
package com.obterex.sdk.fpx.obterex;

public class Config {
    public String fpxServerUrl;
    public String fpxAppId;
    public String fpxApiKey;
    public byte[] fpxApiIV;
    public String helpCenterUrl;
    public String helpCenterAppId;
    public String helpCenterSecretKey;
    public String apiKey;
    public String apiIV;
    public String packageId;
    public String lineChannelId;
    public String channelId;
    public String googleClientId;
    public String appSecret;
    public String twitterKey;
    public String twitterSecret;
    public String apiVersion = "v1";
    public String fpxAppSecret;
    public String passportUrl;
    public int subjectId;
    public int isOpenQuickLogin;
    public int isOpenLoginToast = 1;
    public String riskSMOrganization;
    public String riskSMAppId;
    public String smVOrganization;
    public String smVAppId;
    public String lang;
    public int isShowDeleteBtn;
    public int isShowStartNewGameBtn;
}
