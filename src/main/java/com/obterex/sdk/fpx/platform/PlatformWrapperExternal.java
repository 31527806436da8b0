/*
 * Entry points the game calls for platform actions: language, login, product info, payment,
 * entering the game, exit and logout. Each method except getProductsInfo hands a lambda to
 * PlatformDistribution.distribute, which supplies a preferred template and an all-implementations
 * template, and each method chooses which of the two receives the call. Results and errors return
 * through PlatformCallback or BaseWrapperManager.wrapperCallback. Payment validation failures are
 * also traced as "order_status" events. pay removes each key it consumes from the caller's map.
 */
package com.obterex.sdk.fpx.platform;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXGameData;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.utils.StringUtil;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.platform.product.ProductManager;

import java.util.HashMap;
import java.util.Map;

public class PlatformWrapperExternal {

    private PlatformWrapperExternal() {

    }

    private static class InstanceImpl {
        private static final PlatformWrapperExternal mInstance = new PlatformWrapperExternal();
    }

    public static PlatformWrapperExternal getInstance() {
        return PlatformWrapperExternal.InstanceImpl.mInstance;
    }


    /**
     * Language is applied through FunLanguageUtils with the current activity before the preferred
     * template sees the map. A missing "lang" key skips that step, but the map is still forwarded.
     */
    public void setLang(final Map<String, Object> msgMap) {
        Object lang = msgMap.get("lang");
        if (lang != null) {
            FunLanguageUtils.init(FunSdk.getActivity(), lang.toString());
        }
        PlatformDistribution.getInstance().distribute((preferTemplate, allImplTemplate) -> {
            if (preferTemplate != null) {
                preferTemplate.setLang(msgMap);
            }
        }, false);
    }

    /**
     * Only the preferred template logs in, and startLogin is traced after login returns. The
     * second lambda reports an error as a login failure with code 10101 and null data.
     */
    public void login(final Map<String, Object> msgMap) {
        PlatformDistribution.getInstance().distribute((preferTemplate, allImplTemplate) -> {
            if (preferTemplate != null) {
                preferTemplate.login(msgMap);
                FPXLogAgent.getInstance().startLogin();
            }
        }, (ex) -> {
            PlatformCallback.getInstance().loginCallback(10101, "方法执行ERROR", null);
        });

    }

    /**
     * msgMap is ignored; the product list is fetched and answered asynchronously through
     * PlatformCallback.
     */
    public void getProductsInfo(final Map<String, Object> msgMap) {
        PlatformCallback.getInstance().getProductListCallback();
    }

    public void pay(final Map<String, Object> params) {
        // A null map is rejected before distribution. The game gets code 10300 under action
        // "price", and an order_status event with status "0" is traced.
        if (params == null) {
            FunLog.d("pay params is null");
            BaseWrapperManager.getInstance().wrapperCallback("platform", "price", 10300, "pay params is null ", null);
            try {
                Map<String, Object> params2 = new HashMap<>();
                params2.put("order_id", "");
                params2.put("iap_product_name", "");
                params2.put("base_price", "");
                params2.put("currency", "");
                params2.put("price", "");
                params2.put("status", "0");
                params2.put("reason", "pay params is null");
                FPXLogAgent.getInstance().traceEvent("order_status", "core", params2);
            } catch (Throwable e){
                e.printStackTrace();
            }
            return;
        }

        // Checks run in a fixed order: price, productId, productName, productDesc. They stop at
        // the first failure, and each failure reports 10300 under "price" and traces status "0"
        // with a reason. Keys are removed from params as they are read, so after a failure the
        // keys already read are gone from the caller's map.
        PlatformDistribution.getInstance().distribute((preferTemplate, allImplTemplate) -> {

            final float price;
            try {
                // Parses the string form: "6.99" gives 6.99f, while "abc" throws and lands in the
                // catch. The key is removed only after a successful parse, so the failure message
                // can still quote the value.
                price = Float.parseFloat(StringUtil.toString(params.get("price")));
                params.remove("price");
            } catch (Exception e) {
                FunLog.d("price is fail: " + params.get("price"));
                BaseWrapperManager.getInstance().wrapperCallback("platform", "price", 10300, "params price is fail: " + params.get("price"), null);
                try {
                    Map<String, Object> params2 = new HashMap<>();
                    params2.put("order_id", "");
                    params2.put("iap_product_name", "");
                    params2.put("base_price", "");
                    params2.put("currency", "");
                    params2.put("price", "");
                    params2.put("status", "0");
                    params2.put("reason", "params price is fail: " + params.get("price"));
                    FPXLogAgent.getInstance().traceEvent("order_status", "core", params2);
                } catch (Throwable e2){
                    e2.printStackTrace();
                }
                return;
            }
            final String productId = StringUtil.toString(params.get("productId"));
            params.remove("productId");
            // TextUtils.isEmpty treats both null and "" as empty.
            if (TextUtils.isEmpty(productId)) {
                FunLog.d("productId is empty");
                BaseWrapperManager.getInstance().wrapperCallback("platform", "price", 10300, "productId is empty ", null);
                try {
                    Map<String, Object> params2 = new HashMap<>();
                    params2.put("order_id", "");
                    params2.put("iap_product_name", "");
                    params2.put("base_price", "");
                    params2.put("currency", "");
                    params2.put("price", "");
                    params2.put("status", "0");
                    params2.put("reason", "productId is empty");
                    FPXLogAgent.getInstance().traceEvent("order_status", "core", params2);
                } catch (Throwable e){
                    e.printStackTrace();
                }
                return;
            } else if (ProductManager.getInstance().getFPXProduct(productId) == null) {
                PlatformCallback.getInstance().payCallback(10302, "pay fail(this product_id not match)", null);
                try {
                    Map<String, Object> params2 = new HashMap<>();
                    params2.put("order_id", "");
                    params2.put("iap_product_name", "");
                    params2.put("base_price", "");
                    params2.put("currency", "");
                    params2.put("price", "");
                    params2.put("status", "0");
                    params2.put("reason", "pay fail(this product_id not match):" + productId);
                    FPXLogAgent.getInstance().traceEvent("order_status", "core", params2);
                } catch (Throwable e){
                    e.printStackTrace();
                }
                return;
            }
            final String productName = StringUtil.toString(params.get("productName"));
            params.remove("productName");
            if (TextUtils.isEmpty(productName)) {
                FunLog.d("productName is empty");
                BaseWrapperManager.getInstance().wrapperCallback("platform", "price", 10300, "productName is empty ", null);
                try {
                    Map<String, Object> params2 = new HashMap<>();
                    params2.put("order_id", "");
                    params2.put("iap_product_name", "");
                    params2.put("base_price", "");
                    params2.put("currency", "");
                    params2.put("price", "");
                    params2.put("status", "0");
                    params2.put("reason", "productName is empty");
                    FPXLogAgent.getInstance().traceEvent("order_status", "core", params2);
                } catch (Throwable e){
                    e.printStackTrace();
                }
                return;
            }
            final String productDesc = StringUtil.toString(params.get("productDesc"));
            params.remove("productDesc");
            if (TextUtils.isEmpty(productDesc)) {
                FunLog.d("productDesc is empty");
                BaseWrapperManager.getInstance().wrapperCallback("platform", "price", 10300, "productDesc is empty ", null);
                try {
                    Map<String, Object> params2 = new HashMap<>();
                    params2.put("order_id", "");
                    params2.put("iap_product_name", "");
                    params2.put("base_price", "");
                    params2.put("currency", "");
                    params2.put("price", "");
                    params2.put("status", "0");
                    params2.put("reason", "productDesc is empty");
                    FPXLogAgent.getInstance().traceEvent("order_status", "core", params2);
                } catch (Throwable e){
                    e.printStackTrace();
                }
                return;
            }

            // payExtra is not checked; whatever StringUtil.toString returns is passed on.
            final String payExtra = StringUtil.toString(params.get("payExtra"));
            params.remove("payExtra");
            // Only the all-implementations template is charged, and orderClick is traced just
            // before it. If that template is null, nothing is paid and no callback is sent.
            if (allImplTemplate != null) {
                FPXLogAgent.getInstance().orderClick(productId, price);
                allImplTemplate.pay(price, productId, productName, productDesc, payExtra);
            }

        }, (e) -> {
            // Uses the three-argument payCallback, so an error here is forwarded without payment
            // tracing.
            PlatformCallback.getInstance().payCallback(10300, "方法执行ERROR", null);
            FunLog.d("call pay interface fail");
            e.printStackTrace();
        });
    }

    public void enterGame(final Map<String, Object> params) {
        PlatformDistribution.getInstance().distribute((preferTemplate, allImplTemplate) -> {
            // Missing keys get fixed defaults: "NULL" for role name, role id, vip level and server
            // name; "0" for level, server id and creation time; "unknown" for session; "" for aid.
            // A key present with a null value becomes the string "null". For example, {roleId: 42}
            // yields roleId "42" and roleLevel "0". FPXData is updated only when params is
            // non-null, but the event and gameStart are traced either way.
            FPXGameData gameData = new FPXGameData();
            if (params != null) {
                gameData.roleId = params.containsKey("roleId") ? String.valueOf(params.get("roleId")) : "NULL";
                gameData.roleName = params.containsKey("roleName") ? String.valueOf(params.get("roleName")) : "NULL";
                gameData.roleLevel = params.containsKey("level") ? String.valueOf(params.get("level")) : "0";
                gameData.serverId = params.containsKey("serverId") ? String.valueOf(params.get("serverId")) : "0";
                gameData.vipLevel = params.containsKey("vipLevel") ? String.valueOf(params.get("vipLevel")) : "NULL";
                gameData.serverName = params.containsKey("serverName") ? String.valueOf(params.get("serverName")) : "NULL";
                gameData.createTimeTs = params.containsKey("roleCreateTime") ? String.valueOf(params.get("roleCreateTime")) : "0";
                gameData.sessionId = params.containsKey("gameSessionId") ? String.valueOf(params.get("gameSessionId")) : "unknown";
                gameData.aid = params.containsKey("aid") ? String.valueOf(params.get("aid")) : "";
                // fpId is always "-1", whatever the input.
                gameData.fpId = "-1";
                FPXData.getInstance().updateGameData(gameData);
            }
            FPXEventHandler.buildEvent().setTag("platform_enter_game").post();
            FPXLogAgent.getInstance().gameStart();
            if (preferTemplate != null) {
                preferTemplate.enterGame(gameData);
            }
            // The identity check stops a template that is both preferred and all-implementations
            // from receiving enterGame twice.
            if (allImplTemplate != null && allImplTemplate != preferTemplate) {
                allImplTemplate.enterGame(gameData);
            }
        }, false);
    }

    public void exit(final Map<String, Object> params) {
        // params is ignored. Exit reaches both templates, once each, using the same identity guard
        // as enterGame.
        PlatformDistribution.getInstance().distribute((preferTemplate, allImplTemplate) -> {
            if (preferTemplate != null) {
                preferTemplate.exit();
            }
            if (allImplTemplate != null && allImplTemplate != preferTemplate) {
                allImplTemplate.exit();
            }
        }, false);
    }

    public void logout(final Map<String, Object> params) {
        // Logout, like setLang and login, reaches only the preferred template.
        PlatformDistribution.getInstance().distribute((preferTemplate, allImplTemplate) -> {
            if (preferTemplate != null) {
                preferTemplate.logout();
            }
        }, false);
    }

}
