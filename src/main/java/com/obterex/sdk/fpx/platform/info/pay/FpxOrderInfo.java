/*
 * Carries a payment order as plain fields between the game, the FPX server and the local order
 * store. PlatformApi.createOrder sends the request fields read out of toJObject, then fills in
 * orderId and currency from the server's answer. OrderDbManager stores toJObject's text and
 * rebuilds the order with fromJObject, so those two methods must agree on every key.
 */
package com.obterex.sdk.fpx.platform.info.pay;

import com.milavia.sdk.base.utils.FunJson;

import org.json.JSONObject;

/**
 * One payment order: what the game asked to buy and, once the FPX server created the order, its
 * order id and currency. Kept in the order store until the purchase is delivered.
 */
public class FpxOrderInfo {
    /**
     * Null until setOrderId runs; OrderDbManager stores the order under this value.
     */
    private String orderId;
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * Kept as the string the caller set; nothing here parses or checks it.
     */
    private String amount;
    private String currency;
    /**
     * verifyOrderGoogle sends this as account_id.
     */
    private String accountId;
    private String gameRoleId;
    private String gameServerId;
    private String fpid;
    private String extraData;

    public String getOrderId() {
        return orderId;
    }

    /**
     * Set from the server's answer to createOrder.
     */
    public void setOrderId(String orderId) {
        // OrderDbManager keys its row on this value, so changing it after addOrder leaves the
        // stored row under the old id.
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Set from the server's answer to createOrder.
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getGameRoleId() {
        return gameRoleId;
    }

    public void setGameRoleId(String gameRoleId) {
        this.gameRoleId = gameRoleId;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getFpid() {
        return fpid;
    }

    public void setFpid(String fpid) {
        this.fpid = fpid;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * The order as the FPX server names its fields; also the row the order store keeps.
     */
    public JSONObject toJObject() {
        // PlatformApi.createOrder copies nine of these keys, leaving out order_id and currency,
        // which the server assigns.
        JSONObject json = new JSONObject();
        FunJson.put(json, "order_id", orderId);
        FunJson.put(json, "product_id", productId);
        FunJson.put(json, "product_name", productName);
        FunJson.put(json, "product_desc", productDesc);
        FunJson.put(json, "amount", amount);
        FunJson.put(json, "currency", currency);
        FunJson.put(json, "account_id", accountId);
        FunJson.put(json, "game_role_id", gameRoleId);
        FunJson.put(json, "game_server_id", gameServerId);
        FunJson.put(json, "fpid", fpid);
        FunJson.put(json, "extra_data", extraData);
        return json;
    }

    /**
     * The order that {@link #toJObject()} wrote.
     */
    public static FpxOrderInfo fromJObject(JSONObject json) {
        // Reads the same eleven keys that toJObject writes, so a field added to one method has to
        // be added to the other, or it is lost when the order store reloads the order.
        FpxOrderInfo order = new FpxOrderInfo();
        order.orderId = FunJson.optString(json, "order_id");
        order.productId = FunJson.optString(json, "product_id");
        order.productName = FunJson.optString(json, "product_name");
        order.productDesc = FunJson.optString(json, "product_desc");
        order.amount = FunJson.optString(json, "amount");
        order.currency = FunJson.optString(json, "currency");
        order.accountId = FunJson.optString(json, "account_id");
        order.gameRoleId = FunJson.optString(json, "game_role_id");
        order.gameServerId = FunJson.optString(json, "game_server_id");
        order.fpid = FunJson.optString(json, "fpid");
        order.extraData = FunJson.optString(json, "extra_data");
        return order;
    }
}
