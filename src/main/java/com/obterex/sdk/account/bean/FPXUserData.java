package com.obterex.sdk.account.bean;

import org.json.JSONObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The account SDK's copy of an FPX login: the FPX account, its session, and the login data the
 * game gets.
 */
public class FPXUserData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String accountId;
    public String userId;
    public String ticket;
    /** The FPX answer's data as JSON text, as the game gets it. */
    public String loginData;
    public long userIdCreateTs;
    public String fpIdList;
    public String currentFpId;
    public boolean isNew;
    public String sessionKey;
    /** False while the account is a device guest. */
    public boolean isFormal;
    public long deleteAccountTimeDown;
    /** When this device signed in (milliseconds). */
    public long loginTime;

    /**
     * Reads an FPX account server answer's data; a null data leaves every field at its default.
     */
    public FPXUserData parseFromResponseBodyData(JSONObject jData) {
        if (jData == null) {
            return this;
        }
        accountId = jData.optString("account_id", null);
        userId = jData.optString("user_id", null);
        ticket = jData.optString("ticket", null);
        loginData = jData.toString();
        userIdCreateTs = jData.optLong("user_id_create_ts");
        fpIdList = jData.optString("fp_id_list", null);
        currentFpId = jData.optString("current_fp_id", null);
        isNew = jData.optBoolean("is_new");
        sessionKey = jData.optString("session_key", null);
        isFormal = jData.optBoolean("is_formal");
        deleteAccountTimeDown = jData.optLong("delete_account_time_down");
        return this;
    }

    /**
     * The time as "yyyy-MM-dd HH:mm" in this device's zone.
     */
    public String formatTime(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(timeMillis));
    }
}
