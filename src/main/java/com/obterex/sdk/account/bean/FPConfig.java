package com.obterex.sdk.account.bean;

import com.obterex.sdk.account.impl.ConstantInternal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The account server's login config (the data of get_config): which ways to sign in and to bind
 * are offered, the default way, and where the list of country calling codes is.
 */
public class FPConfig {
    public String mobileCscUrl;
    public String defaultMobileCsc;
    public String tipsUrl;
    public ConstantInternal.LoginType defaultLoginType;
    public List<ConstantInternal.LoginType> loginSupportTypeList = new ArrayList<>();
    public List<ConstantInternal.LoginType> bindSupportTypeList = new ArrayList<>();
    public List<CscCountry> cscList = new ArrayList<>();

    /**
     * Reads the fields from data; a null data leaves every field at its default.
     */
    public FPConfig parseFromResponseBodyData(JSONObject jData) {
        if (jData == null) {
            return this;
        }
        mobileCscUrl = jData.optString("mobile_csc_url", null);
        defaultMobileCsc = jData.optString("default_mobile_csc", "");
        tipsUrl = jData.optString("tips_url", "");
        defaultLoginType = ConstantInternal.LoginType.fromCode(jData.optInt("default_login_type", Integer.MIN_VALUE));
        loginSupportTypeList = parseTypes(jData.optJSONArray("login_support_type"));
        bindSupportTypeList = parseTypes(jData.optJSONArray("bind_support_type"));
        return this;
    }

    public List<CscCountry> getCscList() {
        return cscList;
    }

    private static List<ConstantInternal.LoginType> parseTypes(JSONArray codes) {
        List<ConstantInternal.LoginType> list = new ArrayList<>();
        for (int i = 0; codes != null && i < codes.length(); i++) {
            ConstantInternal.LoginType type = ConstantInternal.LoginType.fromCode(codes.optInt(i));
            if (type != null) {
                list.add(type);
            }
        }
        return list;
    }

    /**
     * A country calling code ("86") with the country's name.
     */
    public static class CscCountry {
        public String csc;
        public String name;

        public CscCountry(String csc, String name) {
            this.csc = csc;
            this.name = name;
        }
    }
}
