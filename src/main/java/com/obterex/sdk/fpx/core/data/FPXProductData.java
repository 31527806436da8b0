/*
 * Carries one product's id, price, currency and amount as text, and serialises them under keys
 * that match the field names.
 */
package com.obterex.sdk.fpx.core.data;

import com.milavia.sdk.base.utils.FunJson;

import org.json.JSONObject;

/**
 * A store product with the price the store reports for it.
 */
public class FPXProductData {
    public String outProductId;
    public String price;
    public String currency;
    public String amount;

    /**
     * Builds a new object on each call.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        FunJson.put(json, "outProductId", outProductId);
        FunJson.put(json, "price", price);
        FunJson.put(json, "currency", currency);
        FunJson.put(json, "amount", amount);
        return json;
    }
}
