/*
 * Receives result codes from platform operations, runs the bookkeeping tied to each outcome, and
 * forwards every result to BaseWrapperManager.wrapperCallback under module "platform" with an
 * action name such as "login" or "pay". A code of 1 is treated as success: that branch posts
 * FPXEventHandler tags, records user or payment data through the log agents, or clears FPXData on
 * logout. Failures skip those side effects but are still forwarded. One shared instance is reached
 * through getInstance.
 */
package com.obterex.sdk.fpx.platform;

import android.os.Handler;

import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXProductData;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo;
import com.obterex.sdk.fpx.platform.product.ProductManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformCallback {

    private PlatformCallback() {
    }

    /**
     * Holder idiom: mInstance is created on the first getInstance call, and class initialization
     * guarantees a single instance without locking.
     */
    private static class InstanceImpl {
        private static final PlatformCallback mInstance = new PlatformCallback();
    }

    public static final PlatformCallback getInstance() {
        return InstanceImpl.mInstance;
    }

    public void initCallback(int code, String msg) {
        if (code == 1) {
            // 平台初始化完成事件
            FPXEventHandler.buildEvent().setTag("platform_init").post();
        }
        // The init event is posted at once, but the wrapper callback waits 1000 ms. new Handler()
        // binds to the calling thread's Looper, so this must run on a thread that has one, such as
        // the main thread.
        new Handler().postDelayed(() -> BaseWrapperManager.getInstance().wrapperCallback("platform", "init", code, msg, null), 1000);
    }

    public void loginCallback(int code, String msg, JSONObject data) {
        if (code == 1) {
            //用户登录登录成功事件
            FPXEventHandler.buildEvent().setTag("platform_login").post();
            // User info is set before onGameStart and loginResult run. The creation timestamp is
            // multiplied by 1000L, so 1700000000 becomes 1700000000000 as a long.
            FunLogAgent.getInstance().setUserInfo(FPXData.getInstance().getUserData().accountId, FPXData.getInstance().getUserData().userIdCreateTs * 1000L);
            if (FPXData.getInstance().getUserData().isNew) {
                //注册登录
                FPXLogAgent.getInstance().traceEvent("new_user", "core", new HashMap<>());
            }
            FunLogAgent.getInstance().onGameStart();
            FPXLogAgent.getInstance().loginResult(true, "");
        } else {
            FPXLogAgent.getInstance().loginResult(false, msg);
        }
        BaseWrapperManager.getInstance().wrapperCallback("platform", "login", code, msg, data);
    }

    public void logoutCallback(int code, String msg) {
        if (code == 1) {
            // Cached user data is cleared only on a successful logout, before the log agent is
            // told the account changed.
            FPXData.getInstance().clear();
            FPXLogAgent.getInstance().switchAccount();
        }
        BaseWrapperManager.getInstance().wrapperCallback("platform", "logout", code, msg, null);
    }

    public void upgradeCallback(int code, String msg, JSONObject data) {
        BaseWrapperManager.getInstance().wrapperCallback("platform", "upgrade", code, msg, data);
    }

    /**
     * This variant only forwards, with no payment tracing.
     */
    public void payCallback(int code, String msg, JSONObject data) {
        BaseWrapperManager.getInstance().wrapperCallback("platform", "pay", code, msg, data);

    }

    /**
     * Traces a "payment" event before forwarding. Status is "1" on success, or "2" otherwise, with
     * reason set to the numeric code. base_price and price both take the order amount. Each block
     * catches Throwable, so an error while reading lastPaymentOrderInfo or tracing, including a
     * null order, cannot stop the wrapper callback below.
     */
    public void payCallback(int code, String msg, JSONObject data, FpxOrderInfo lastPaymentOrderInfo) {
        if (code == 1) {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("order_id", lastPaymentOrderInfo.getOrderId());
                params.put("iap_product_name", lastPaymentOrderInfo.getProductName());
                params.put("base_price", lastPaymentOrderInfo.getAmount());
                params.put("currency", lastPaymentOrderInfo.getCurrency());
                params.put("price", lastPaymentOrderInfo.getAmount());
                params.put("status", "1");
                FPXLogAgent.getInstance().traceEvent("payment", "core", params);
            } catch (Throwable e){
                e.printStackTrace();
            }
        } else {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("order_id", lastPaymentOrderInfo.getOrderId());
                params.put("iap_product_name", lastPaymentOrderInfo.getProductName());
                params.put("base_price", lastPaymentOrderInfo.getAmount());
                params.put("currency", lastPaymentOrderInfo.getCurrency());
                params.put("price", lastPaymentOrderInfo.getAmount());
                params.put("status", "2");
                params.put("reason", code);
                FPXLogAgent.getInstance().traceEvent("payment", "core", params);
            } catch (Throwable e){
                e.printStackTrace();
            }
        }
        BaseWrapperManager.getInstance().wrapperCallback("platform", "pay", code, msg, data);
    }

    public void getProductListCallback() {
        // ProductManager answers through this callback, so the result arrives asynchronously. Each
        // product's toJson goes into a JSONArray under "products". The code is fixed at 1, and an
        // empty list yields an empty array.
        ProductManager.getInstance().getProductList(productList -> {
            JSONArray jsonArray = new JSONArray();
            for (FPXProductData product : productList) {
                jsonArray.put(product.toJson());
            }
            JSONObject jsonObject = new JSONObject();
            FunJson.put(jsonObject, "products", jsonArray);
            BaseWrapperManager.getInstance().wrapperCallback("platform", "getProductsInfo", 1, "get product list success", jsonObject);

        });
    }

    public void exitCallback(int code, String msg) {
        // Only a successful exit posts the platform_exit tag; the result is forwarded either way.
        if (code == 1) {
            FPXEventHandler.buildEvent().setTag("platform_exit").post();
        }
        BaseWrapperManager.getInstance().wrapperCallback("platform", "exit", code, msg, null);

    }

    public void userVerifyCallback(int code, String msg) {
        BaseWrapperManager.getInstance().wrapperCallback("platform", "userVerify", code, msg, null);

    }

    public void createRoleCallback(int code, String msg, JSONObject data) {
        BaseWrapperManager.getInstance().wrapperCallback("platform", "createRole", code, msg, data);
    }

}
