package com.obterex.sdk.account.bean;

import com.obterex.sdk.account.impl.ConstantInternal;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One account this device signed in with: enough to sign it in again by its session.
 */
public class LoginHistory implements Serializable {
    private static final long serialVersionUID = 1L;

    public ConstantInternal.LoginType type;
    public String session;
    public long fpUid;
    public String name;
    public long loginTime;

    /**
     * The last login time as "yyyy-MM-dd HH:mm" in this device's zone.
     */
    public String formatTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(loginTime));
    }
}
