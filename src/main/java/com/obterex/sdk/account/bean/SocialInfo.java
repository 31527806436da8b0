package com.obterex.sdk.account.bean;

/**
 * What a social sign-in (Google, Facebook) returns: the account id and token it issued, with the
 * email, name and raw data it shares.
 */
public class SocialInfo {
    private final String socialId;
    private final String socialToken;
    private final String socialEmail;
    private final String socialName;
    private final String socialData;

    public SocialInfo(String socialId, String socialToken, String socialEmail, String socialName, String socialData) {
        this.socialId = socialId;
        this.socialToken = socialToken;
        this.socialEmail = socialEmail;
        this.socialName = socialName;
        this.socialData = socialData;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getSocialToken() {
        return socialToken;
    }

    public String getSocialEmail() {
        return socialEmail;
    }

    public String getSocialName() {
        return socialName;
    }

    public String getSocialData() {
        return socialData;
    }
}
