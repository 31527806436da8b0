package com.obterex.sdk.account.impl;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.bean.FPConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the build info the SDK was inited with and the login config of the account server; the
 * last config and country-code list received are kept in the preferences for when the server
 * cannot be reached.
 */
public class ConfigManager {

    private static final String SP_CONFIG = "fp_account__config";
    private static final String SP_CSC_LIST = "fp_account__csc_list";

    private static final ConfigManager sInstance = new ConfigManager();

    private FPInfo buildInfo = new FPInfo();
    private FPConfig config;

    /** Whether the guest tip was shown on the current login page. */
    public boolean isShowGuestPop;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return sInstance;
    }

    public void setBuildInfo(FPInfo fpInfo) {
        buildInfo = fpInfo;
    }

    public FPInfo getBuildInfo() {
        return buildInfo;
    }

    /** The config comes from the account server when its url is set. */
    public boolean isNeedHttpRequest() {
        return !TextUtils.isEmpty(buildInfo.ServerUrl);
    }

    public void setConfig(FPConfig config) {
        this.config = config;
    }

    /** Null until the config is loaded. */
    public FPConfig getConfig() {
        return config;
    }

    public void saveConfig(String json) {
        FunSPref.putStr(FunSdk.getAppContext(), SP_CONFIG, json);
    }

    /**
     * The last config saved, with the last country-code list saved; null when none was saved.
     */
    public FPConfig getFpConfigCache() {
        String json = FunSPref.getStr(FunSdk.getAppContext(), SP_CONFIG, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        FPConfig cache = new FPConfig().parseFromResponseBodyData(FunJson.toJObject(json));
        JSONArray cscList = FunJson.toJArray(getFpCscList());
        List<FPConfig.CscCountry> list = new ArrayList<>();
        for (int i = 0; i < cscList.length(); i++) {
            JSONObject item = cscList.optJSONObject(i);
            list.add(new FPConfig.CscCountry(item.optString("csc"), item.optString("name")));
        }
        cache.cscList = list;
        return cache;
    }

    public void saveCscList(String jsonArray) {
        FunSPref.putStr(FunSdk.getAppContext(), SP_CSC_LIST, jsonArray);
    }

    /** The saved country-code list as a JSON array text; "[]" when none was saved. */
    public String getFpCscList() {
        return FunSPref.getStr(FunSdk.getAppContext(), SP_CSC_LIST, "[]");
    }

    /**
     * The way the login page opens with: the config's default when it is a way with its own page
     * (password, email or phone), else the first such way the config offers, else email.
     */
    public ConstantInternal.LoginType getDefaultLoginType() {
        if (config != null) {
            if (hasPage(config.defaultLoginType)) {
                return config.defaultLoginType;
            }
            for (ConstantInternal.LoginType type : config.loginSupportTypeList) {
                if (hasPage(type)) {
                    return type;
                }
            }
        }
        return ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL;
    }

    private static boolean hasPage(ConstantInternal.LoginType type) {
        return type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_ACCOUNT
                || type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL
                || type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE;
    }
}
