package com.obterex.sdk.account;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The build info the game (or the FPX platform) inits the account SDK with: app ids, keys and
 * server urls of the account (passport) server and of the FPX account server, and the switches of
 * the login pages.
 */
public class FPInfo {
    public String AppId;
    public String AppSecret;
    public String ApiKey;
    public byte[] ApiIV;
    public String ApiVersion;
    public String lang;
    public String ServerUrl;
    public String SmVAppid;
    public String SmVOrganization;
    public FPAccountAreaEnum gameArea;
    public String fpDeviceId;
    public String fpDeviceToken;
    public boolean isOpenSwitch;
    public boolean isOpenGuest;
    public boolean isDeleteAccountEnable;
    public boolean isShowDeleteBtn;
    public boolean isShowStartNewGameBtn;
    public String googleClientId;
    public int subjectId;

    public String fpxAppId;
    public String fpxApiKey;
    public byte[] fpxApiIV;
    public String fpxAppSecret;
    public String fpxServerUrl;
    public String channelId;
    public String packageId;
    public String riskSMAppId;
    public String rishSMOrganization;

    /** Social helper configs by helper name ("Google", "Facebook", ...). */
    public Map<String, JSONObject> socialConfig = new HashMap<>();

    /** Whether the privacy box of the login pages starts checked. */
    public boolean isDefaultPrivacyAgree;
    /** Set when the FPX platform inits the account SDK: it offers the FPX guest login. */
    public boolean isFromFPXSDK;

    /**
     * Copies every value of other onto this instance.
     */
    public void merge(FPInfo other) {
        if (other == null) {
            return;
        }
        AppId = other.AppId;
        AppSecret = other.AppSecret;
        ApiKey = other.ApiKey;
        ApiIV = other.ApiIV;
        ApiVersion = other.ApiVersion;
        lang = other.lang;
        ServerUrl = other.ServerUrl;
        SmVAppid = other.SmVAppid;
        SmVOrganization = other.SmVOrganization;
        gameArea = other.gameArea;
        fpDeviceId = other.fpDeviceId;
        fpDeviceToken = other.fpDeviceToken;
        isOpenSwitch = other.isOpenSwitch;
        isOpenGuest = other.isOpenGuest;
        isDeleteAccountEnable = other.isDeleteAccountEnable;
        isShowDeleteBtn = other.isShowDeleteBtn;
        isShowStartNewGameBtn = other.isShowStartNewGameBtn;
        googleClientId = other.googleClientId;
        subjectId = other.subjectId;
        fpxAppId = other.fpxAppId;
        fpxApiKey = other.fpxApiKey;
        fpxApiIV = other.fpxApiIV;
        fpxAppSecret = other.fpxAppSecret;
        fpxServerUrl = other.fpxServerUrl;
        channelId = other.channelId;
        packageId = other.packageId;
        riskSMAppId = other.riskSMAppId;
        rishSMOrganization = other.rishSMOrganization;
        socialConfig = new HashMap<>(other.socialConfig);
        isDefaultPrivacyAgree = other.isDefaultPrivacyAgree;
        isFromFPXSDK = other.isFromFPXSDK;
    }

    /**
     * Puts the privacy box back to its init-time default: checked outside CN.
     */
    public void restoreAgreePrivacy() {
        isDefaultPrivacyAgree = gameArea != FPAccountAreaEnum.CN;
    }
}
