package com.obterex.sdk.account.bean;

import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.impl.ConstantInternal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A signed-in account: its id and session on the account server, the way it signed in, the
 * accounts bound to it, and (once the FPX platform signed it in) its FPX data.
 */
public class FPUser implements Serializable {
    private static final long serialVersionUID = 1L;

    public long fpUid;
    public String sessionKey;
    public ConstantInternal.LoginType loginType;
    /** The name shown for the account: the bound address or name it signed in with. */
    public String userDisplayName;
    public List<BindInfo> bindInfo = new ArrayList<>();
    public FPXUserData fpxUserData;
    public FPRole fpRole;
    /** 1: the account is bound to the game role (upgrade); otherwise a switch signs it in. */
    public int formAction;

    /**
     * Reads the user from a login answer's data; a null data leaves every field at its default.
     */
    public FPUser parseFromResponseBodyData(JSONObject jData) {
        if (jData == null) {
            return this;
        }
        fpUid = jData.optLong("fp_uid");
        sessionKey = jData.optString("session_key", null);
        loginType = ConstantInternal.LoginType.fromCode(jData.optInt("login_type", Integer.MIN_VALUE));
        userDisplayName = jData.optString("display_name", null);
        bindInfo = new ArrayList<>();
        JSONArray binds = jData.optJSONArray("bind_info");
        for (int i = 0; binds != null && i < binds.length(); i++) {
            JSONObject bind = binds.optJSONObject(i);
            ConstantInternal.LoginType type = bind == null ? null
                    : ConstantInternal.LoginType.fromCode(bind.optInt("bind_type", Integer.MIN_VALUE));
            if (type != null) {
                BindInfo info = new BindInfo();
                info.bindType = type;
                info.displayName = bind.optString("display_name", "");
                bindInfo.add(info);
            }
        }
        return this;
    }

    /**
     * The bind entry of this type, or null when that type is not bound.
     */
    public BindInfo getBindInfo(ConstantInternal.LoginType type) {
        if (bindInfo != null) {
            for (BindInfo info : bindInfo) {
                if (info.bindType == type) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * One account bound to the user: its type and its (masked) name.
     */
    public static class BindInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public ConstantInternal.LoginType bindType;
        public String displayName;
    }
}
