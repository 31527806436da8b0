/*
 * Base class that each platform adapter extends. Subclasses must supply their name, version and
 * attachBaseContext, and may override any other hook. Action hooks left unoverridden do nothing,
 * so a platform without a feature just ignores the call. The capability queries answer false,
 * except hasLogout, which answers true.
 */
package com.obterex.sdk.fpx.platform;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.data.FPXGameData;
import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class PlatformTemplate extends WrapperLifecycleTemplate {


    /**
     * Only logs the platform name and version. An override that still wants this log line must
     * call super.init().
     */
    public void init() {
        FunLog.v("init platform name:" + getPlatformName() + "  version:" + getPlatformVersion());
        return;
    }

    public abstract String getPlatformName();

    public abstract String getPlatformVersion();


    public abstract void attachBaseContext(Context context, String config);

    public void appOnCreate(Context context) {
        return;
    }

    public void setLang(Map<String, Object> msgMap) {
        return;
    }

    public void startNewGame(Map<String, Object> msgMap) {
        return;
    }

    protected void enterGames(Map<String, Object> msgMap) {
        return;
    }

    public void login(Map<String, Object> msgMap) {
        return;
    }

    public void logout() {
        return;
    }

    public void enterGame(FPXGameData fpxGameData) {
        return;
    }

    public void createRole(Map<String, Object> msgMap) {
        return;
    }

    public void getProductList() {
        return;
    }

    public void pay(float amount, String productId, String productName, String productDesc, String payExtra) {
        return;
    }

    public void openUserCenter(Map<String, Object> msgMap) {
        return;
    }

    /**
     * Capability checks take msgMap, but the defaults ignore it; a subclass can decide per
     * request.
     */
    public boolean hasUserCenter(Map<String, Object> msgMap) {
        return false;
    }

    public boolean hasLogout(Map<String, Object> msgMap) {
        return true;
    }

    public boolean openStoreEnable(Map<String, Object> msgMap) {
        return false;
    }

    public void openStore(Map<String, Object> msgMap) {
        return;
    }

    public void openHelpCenter(Map<String, Object> msgMap) {
        return;
    }

    public boolean hasHelpCenter(Map<String, Object> msgMap) {
        return false;
    }

    public void exit() {
        return;
    }

    /**
     * Returns a new empty list on each call, so a caller may add to it without affecting later
     * calls.
     */
    public List<PermissionInfo> providerPermission() {
        return new ArrayList<PermissionInfo>();
    }

}
