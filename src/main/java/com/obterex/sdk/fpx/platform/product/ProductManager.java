package com.obterex.sdk.fpx.platform.product;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.fpx.core.data.FPXProductData;
import com.obterex.sdk.fpx.platform.api.PlatformApi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's products by game product id, loaded once from the FPX server, with the store's price,
 * currency and amount merged in by store product id (outProductId).
 */
public class ProductManager {

    public interface OnProductListListener {
        /**
         * Never null: empty when the list could not be loaded.
         */
        void onProductList(List<FPXProductData> productList);
    }

    private static class InstanceImpl {
        private static final ProductManager mInstance = new ProductManager();
    }

    public static ProductManager getInstance() {
        return InstanceImpl.mInstance;
    }

    private final Map<String, FPXProductData> mProducts = new LinkedHashMap<>();
    private boolean mLoaded;
    private List<OnProductListListener> mPending;

    private ProductManager() {
    }

    /**
     * Answers from the loaded list, else loads it first; calls made while a load runs wait for it.
     * A failed load answers an empty list and is tried again on the next call.
     */
    public void getProductList(OnProductListListener listener) {
        synchronized (this) {
            if (!mLoaded) {
                boolean loading = mPending != null;
                if (!loading) {
                    mPending = new ArrayList<>();
                }
                mPending.add(listener);
                if (loading) {
                    return;
                }
            }
        }
        if (mLoaded) {
            listener.onProductList(snapshot());
            return;
        }
        PlatformApi.getProductList(result -> {
            List<OnProductListListener> pending;
            synchronized (this) {
                if (result.code == 1) {
                    JSONArray products = ((JSONObject) result.data).optJSONArray("products");
                    for (int i = 0; products != null && i < products.length(); i++) {
                        JSONObject item = products.optJSONObject(i);
                        FPXProductData product = new FPXProductData();
                        product.outProductId = FunJson.optString(item, "out_product_id");
                        product.price = FunJson.optString(item, "price");
                        product.currency = FunJson.optString(item, "currency");
                        product.amount = FunJson.optString(item, "amount");
                        mProducts.put(FunJson.optString(item, "product_id"), product);
                    }
                    mLoaded = true;
                } else {
                    FunLog.w("[ProductManager|getProductList] load failed: {0} {1}", result.code, result.msg);
                }
                pending = mPending;
                mPending = null;
            }
            for (OnProductListListener l : pending) {
                if (l != null) {
                    l.onProductList(snapshot());
                }
            }
        });
    }

    /**
     * The loaded product with this game product id, or null.
     */
    public synchronized FPXProductData getFPXProduct(String gameProductId) {
        return mProducts.get(gameProductId);
    }

    /**
     * Takes the store's price, currency and amount for each loaded product with the same
     * outProductId.
     */
    public synchronized void refreshLocalProduct(List<FPXProductData> storeProducts) {
        for (FPXProductData store : storeProducts) {
            for (FPXProductData local : mProducts.values()) {
                if (local.outProductId != null && local.outProductId.equals(store.outProductId)) {
                    local.price = store.price;
                    local.currency = store.currency;
                    local.amount = store.amount;
                }
            }
        }
    }

    private synchronized List<FPXProductData> snapshot() {
        return new ArrayList<>(mProducts.values());
    }
}
