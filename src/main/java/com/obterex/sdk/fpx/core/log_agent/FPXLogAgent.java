package com.obterex.sdk.fpx.core.log_agent;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.event_notify.FunNotify;
import com.obterex.sdk.bi.FPCacheManager;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.bi.LogAgentConfig;
import com.obterex.sdk.bi.component.CoreComponent;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXGameData;
import com.obterex.sdk.fpx.core.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The FPX side of BI: starts the log agent with the tracking settings and turns the platform's
 * login, order and game steps into BI events. It also passes the "traceRum" notifications of the
 * account code ({details, eventName, tag}) on as RUM events.
 */
public class FPXLogAgent {

    public static FPXLogAgent getInstance() {
        return InstanceImpl.mInstance;
    }

    private FPXLogAgent() {
        FunNotify.register("traceRum", (event, data) ->
                traceRum((String) data.get("eventName"), (String) data.get("tag"), (Map<String, Object>) data.get("details")));
    }

    /**
     * The package id is the package (main) channel; an empty sampling rate reports every RUM
     * event. The app key is not used: uploads go unsigned.
     */
    public void init(String appId, String appKey, String uploadUrl, String channelId, String subChannelId,
                     String packageId, String samplingRate) {
        int rate = TextUtils.isEmpty(samplingRate) ? 100 : StringUtil.toInt(samplingRate);
        FunLogAgent.getInstance().init(FunSdk.getAppContext(),
                new LogAgentConfig(appId, uploadUrl, channelId, subChannelId, packageId, rate));
    }

    /**
     * An event of the game itself (tag "custom", log source "app").
     */
    public void traceEvent(String event, Map<String, Object> map) {
        traceEvent(event, "custom", map);
    }

    public void traceEvent(String event, String tag, Map<String, Object> map) {
        FunLogAgent.getInstance().track(event, tag, map);
    }

    public void traceRum(String event, String tag, Map<String, Object> map) {
        FunLogAgent.getInstance().traceRum(event, tag, map);
    }

    /**
     * Adds area_id and game_version to the properties of every later event.
     */
    public void setGameInfo(String areaId, String gameVersion) {
        CoreComponent.getInstance().getCorePropertiesParams().put("area_id", areaId);
        CoreComponent.getInstance().getCorePropertiesParams().put("game_version", gameVersion);
    }

    public void startLogin() {
        traceEvent("login_start", "core", new HashMap<>());
    }

    public void loginResult(boolean success, String msg) {
        Map<String, Object> detail = new HashMap<>();
        detail.put("result", success ? "success" : "fail");
        detail.put("reason", msg);
        traceEvent("login_result", "core", detail);
    }

    /**
     * Ends the open session and forgets the user and role.
     */
    public void switchAccount() {
        CoreComponent.getInstance().sessionEnd();
        CoreComponent.getInstance().mUserId = null;
        FPCacheManager.getInstance().clear();
    }

    /**
     * The game entered with the role stored in FPXData: the role goes into the P1 properties.
     */
    public void gameStart() {
        FPXGameData game = FPXData.getInstance().getGameData();
        FPCacheManager.getInstance().setGameInfo(game.roleId, game.createTimeTs, game.roleLevel, game.vipLevel,
                game.aid, game.serverId);
        traceEvent("game_start", "core", new HashMap<>());
    }

    public void orderClick(String productId, float price) {
        Map<String, Object> detail = new HashMap<>();
        detail.put("product_id", productId);
        detail.put("price", price);
        traceEvent("order_click", "core", detail);
    }

    private static class InstanceImpl {
        private InstanceImpl() {
        }

        static final FPXLogAgent mInstance = new FPXLogAgent();
    }
}
