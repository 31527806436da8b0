package com.obterex.sdk.fpx.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.core.orm.DbManagerImpl;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXProductData;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;
import com.obterex.sdk.fpx.platform.PlatformCallback;
import com.obterex.sdk.fpx.platform.PlatformTemplate;
import com.obterex.sdk.fpx.platform.api.PlatformApi;
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo;
import com.obterex.sdk.fpx.platform.info.pay.OrderDbManager;
import com.obterex.sdk.fpx.platform.product.ProductManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reached as a singleton through getInstance; all billing state below lives on that one instance.
 */
public class PlatformGoogle extends PlatformTemplate {

    /**
     * Top activity captured by init; it is used for the local database, the client builder and
     * launchBillingFlow.
     */
    private Activity mActivity;
    /**
     * Cache of store product details. It stays null until a query succeeds, and getProductDetails
     * and pay both treat null as not loaded yet.
     */
    private List<ProductDetails> googleProductDetails = null;
    /**
     * Built once and reused, so calling init again only restarts the connection with the same
     * purchase listener.
     */
    private BillingClient billingClient = null;
    private final static int MAX_RECONNECT_COUNT = 10;
    /**
     * Reconnects made since the last reset; onBillingServiceDisconnected compares it with
     * MAX_RECONNECT_COUNT.
     */
    private int reconnectCount = 0;

    /**
     * Holder class: the class loader creates the instance once, the first time getInstance reads
     * mInstance.
     */
    private static class InstanceImpl {
        private static final PlatformGoogle mInstance = new PlatformGoogle();
    }

    public PlatformGoogle() {
        FunLog.d("---------- PlatformGoogle-IAP ----------");
    }

    public static PlatformGoogle getInstance() {
        return InstanceImpl.mInstance;
    }

    /**
     * Parses the config JSON. Only a parse failure has an effect: it reports 10200 through
     * initCallback, with the exception message appended.
     */
    @Override
    public void attachBaseContext(Context context, String config) {

        try {
            JSONObject jConfig = FunJson.toJObject(config);
            String sdkType = FunJson.optString(jConfig, "sdk_type");
            if (sdkType.equals("ChannelUseTypeOnlyLogin")) {
                return;
            }
        } catch (Throwable e) {
            PlatformCallback.getInstance().initCallback(10200, "配置参数解析错误：" + e.getMessage());
        }
    }

    @Override
    public void appOnCreate(Context context) {
        super.appOnCreate(context);
    }

    /**
     * No runtime permissions are requested for this platform, so the list is empty.
     */
    @Override
    public List<PermissionInfo> providerPermission() {
        return new ArrayList<>();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void init() {
        FunLog.d("---------- PlatformGoogle-IAP init----------");
        Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
        mActivity = topActivity;
        // Each init, and each successful setup, gets a fresh budget of MAX_RECONNECT_COUNT (10)
        // reconnect attempts.
        reconnectCount = 0;

        // 初始化google DB
        DbManagerImpl.initDB(mActivity);
        if (billingClient == null) {
            // The listener sends every purchase update from the billing flow to
            // purchasesUpdatedListener.
            billingClient = BillingClient.newBuilder(mActivity)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }

        // The connection is started on the UI thread; setup and disconnect results come back
        // through the anonymous listener.
        ThreadUtil.runOnUI(() -> {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // A null result skips the product query but still reaches the logging step
                    // below.
                    if (billingResult != null) {
                        // Products are queried only after a successful setup. Until a query
                        // succeeds, googleProductDetails stays null and pay() queries first.
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            reconnectCount = 0;
                            queryProduct(null);
                        }
                    }

                    // The try stops a null billingResult, whose getResponseCode call would throw,
                    // from escaping the callback.
                    try {
                        FunLog.d("[PlatformGoogle-IAP init|onBillingSetupFinished] code:" + billingResult.getResponseCode());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                    // After 10 reconnects without a successful setup no further attempt is made until
                    // init runs again.
                    if (reconnectCount < MAX_RECONNECT_COUNT) {
                        reconnectCount++;
                        // Reconnects with this same listener, so a later successful setup resets
                        // the counter and queries products again.
                        billingClient.startConnection(this);
                    }
                }
            });
        });
    }

    /**
     * 查询google支付产品信息
     */
    private void queryProduct(OnQueryProductCallback onCompleteCallback) {
        // Filled inside the callback below, with one entry for each game product.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Product ids come from the game's product list, which is delivered through a callback
        // rather than returned.
        ProductManager.getInstance().getProductList(productDataList -> {
            // With a null or empty game product list, no store query runs and onCompleteCallback
            // is called at once, so a pay() waiting on it still reports its result.
            if (productDataList != null && !productDataList.isEmpty()) {

                // Each game product is queried as an INAPP product by its store id outProductId,
                // not by the game id.
                for (FPXProductData product : productDataList) {
                    productList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(product.outProductId)
                            .setProductType(ProductType.INAPP)
                            .build());
                }
                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(productList)
                                .build();
                billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                        (billingResult, productDetailsList) -> {
                            FunLog.d("[queryProductDetailsAsync result] ：" + billingResult.getResponseCode());
                            // Both results are logged before the response code is checked, so
                            // failures show up in the log too.
                            FunLog.d("[queryProductDetailsAsync productDetailsList size] ：" + productDetailsList.size());

                            // The whole cache is replaced on each successful query, not merged. A
                            // failed one leaves it as it was, so a pay before any success queries
                            // again.
                            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                                googleProductDetails = new ArrayList<>();
                                googleProductDetails.addAll(productDetailsList);
                            }

                            // Store-side products whose details have no one-time offer are left
                            // out of the list sent to refreshLocalProduct.
                            List<FPXProductData> outProductList = new ArrayList<>();
                            for (ProductDetails productDetails : productDetailsList) {
                                FunLog.d("[queryProductDetailsAsync productDetails] ：" + productDetails.getProductId());

                                if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                                    FPXProductData fpxProductData = new FPXProductData();
                                    fpxProductData.outProductId = productDetails.getProductId();
                                    fpxProductData.price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                    fpxProductData.currency = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                    // Prices arrive in micros. For example, 4990000 micros divided
                                    // by 1000000 at scale 2 gives "4.99", and 1234567 gives "1.23"
                                    // under HALF_UP.
                                    BigDecimal amount = new BigDecimal(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                                    fpxProductData.amount = amount.divide(new BigDecimal("1000000"), 2, BigDecimal.ROUND_HALF_UP).toPlainString();
                                    outProductList.add(fpxProductData);
                                }
                            }
                            // Runs whatever the response code was, using the list the library
                            // returned.
                            ProductManager.getInstance().refreshLocalProduct(outProductList);
                            // Called after the refresh, so a waiting pay sees the updated local
                            // products.
                            if (onCompleteCallback != null) onCompleteCallback.onComplete();
                        }
                );
            } else if (onCompleteCallback != null) {
                onCompleteCallback.onComplete();
            }
        });
    }

    /**
     * Stores nothing itself: the amount and texts go into the order created by googlePay.
     */
    @Override
    public void pay(float price, String productId, String productName, String productDesc, String customData) {
        // A null cache means no query has succeeded yet. Load the details first, then pay.
        if (googleProductDetails == null) {
            // If this query fails the cache stays null, so googlePay's lookup finds nothing and
            // the game gets 10300 once its order has been created.
            queryProduct(() -> {
                googlePay(price, productId, productName, productDesc, customData);
            });
        } else {
            googlePay(price, productId, productName, productDesc, customData);
        }
    }

    /**
     * Builds the order from the arguments plus the current account, role, server and fpId from
     * FPXData, then asks the server to create it.
     */
    private void googlePay(float price, String productId, String productName, String productDesc, String customData) {
        final FpxOrderInfo orderInfo = new FpxOrderInfo();
        // The float becomes the amount text directly, for example 4.99f gives "4.99".
        orderInfo.setAmount(String.valueOf(price));
        orderInfo.setProductId(productId);
        orderInfo.setProductName(productName);
        orderInfo.setProductDesc(productDesc);
        orderInfo.setAccountId(FPXData.getInstance().getUserData().accountId);
        orderInfo.setGameRoleId(FPXData.getInstance().getGameData().roleId);
        orderInfo.setGameServerId(FPXData.getInstance().getGameData().serverId);
        orderInfo.setFpid(FPXData.getInstance().getGameData().fpId);
        orderInfo.setExtraData(customData);
        // The callback reports success with result.code 1. Any other code, or an exception inside
        // the callback, is reported as 10301.
        PlatformApi.createOrder(orderInfo, result -> {
            try {
                if (result.code == 1) {
                    // 保存订单到本地
                    OrderDbManager.getInstance().addOrder(orderInfo);

                    // The order is saved before the store UI opens, so verifyOrder can find it
                    // later by the id returned in the purchase.
                    ThreadUtil.runOnUI(() -> {
                        ProductDetails productDetails = getProductDetails(productId);
                        // The lookup fails when the game id has no product mapping or the store
                        // never returned that store id.
                        if (productDetails == null) {
                            PlatformCallback.getInstance().payCallback(10300, "GooglePlay：getProductDetails not found，plz check google player account", null);
                        } else {
                            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                            productDetailsParamsList.add(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .build()
                            );
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .setObfuscatedAccountId(orderInfo.getOrderId())
                                    .build();

                            billingClient.launchBillingFlow(mActivity,
                                    billingFlowParams);

                            /** 埋点：支付开始 **/
                            try {
                                Map<String, Object> param = new HashMap<>();
                                param.put("order_id", orderInfo.getOrderId());
                                param.put("iap_product_id", productId);
                                param.put("base_price", orderInfo.getAmount());
                                FPXLogAgent.getInstance().traceEvent("order_start_google_pay", "core", param);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    PlatformCallback.getInstance().payCallback(10301, "pay fail(create order fail)", null);
                }
            } catch (Throwable throwable) {
                // An exception anywhere in the callback, including the local save, gives the same
                // 10301 as a rejected order. The same code is also used for a user cancel.
                PlatformCallback.getInstance().payCallback(10301, "pay fail(create order fail)", null);
            }
        });
    }

    /**
     * 验证订单
     *
     * @param purchase 支付数据
     */
    private void verifyOrder(final Purchase purchase) {
        try {
            FunLog.e("PlatformGoogle-IAP verifyOrder");

            // A purchase without identifiers is only logged and left unconsumed, so a later
            // queryPurchasesAsync will find it again.
            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if (accountIdentifiers != null) {
                // 拼装参数
                JSONObject params = new JSONObject();
                // The purchase JSON and its signature go to the server for checking.
                FunJson.put(params, "purchase_data", purchase.getOriginalJson());
                FunJson.put(params, "data_signature", purchase.getSignature());

                String orderId = accountIdentifiers.getObfuscatedAccountId();

                // With a local order the full order info is sent. Without one, only the order id
                // from the purchase goes to verifyOrder, with an empty first argument.
                FpxOrderInfo orderInfo = OrderDbManager.getInstance().getOrder(orderId);
                if (orderInfo != null) {
                    FunLog.e("PlatformGoogle-IAP verifyOrderGoogle data: " + orderInfo.toJObject().toString());

                    PlatformApi.verifyOrderGoogle(orderInfo, params.toString(), result -> {
                        // Consumption and local deletion happen only on code 1. On failure both
                        // the purchase and the order stay in place, so the next onResume verifies
                        // them again.
                        if (result.code == 1) {
                            // 发货成功，在本地移除发货不成功的订单信息
                            handlePurchase(purchase);
                            OrderDbManager.getInstance().deleteOrder(orderId);
                        }
                    });
                } else {
                    PlatformApi.verifyOrder("", orderId, params.toString(), result -> {
                        if (result.code == 1) {
                            // 发货成功，在本地移除发货不成功的订单信息
                            handlePurchase(purchase);
                            OrderDbManager.getInstance().deleteOrder(orderId);
                        }
                    });
                }
            } else {
                FunLog.e("PlatformGoogle-IAP verifyOrder fail: accountIdentifiers == null");
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            FunLog.e("PlatformGoogle-IAP verifyOrder fail: {0}", throwable.getMessage());
        }
    }

    /**
     * 消耗商品
     */
    void handlePurchase(Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener consumeResponseListener = (billingResult, s) -> {
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                FunLog.w("[FPGooglePayHelper] ********** consumePurchase success **********");
            } else {
                FunLog.w("[FPGooglePayHelper|consumePurchase] consume failed: {0}", billingResult.getResponseCode());
            }
        };
        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    void queryPurchasesAsync() {
        FunLog.i("[Google|queryPurchasesAsync]");

        // Guards onResume calls that arrive before init has built the client.
        if (billingClient == null) return;

        ThreadUtil.runOnUI(() -> billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(ProductType.INAPP).build(), (billingResult, list) -> {
            FunLog.i("[Google|queryPurchasesAsync] success");
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                for (Purchase purchase : list) {
                    // Purchases that are not yet in the PURCHASED state, such as pending ones, are
                    // skipped until a later query sees them completed.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        FunLog.i("[Google|queryPurchasesAsync] purchase data：" + purchase.getOriginalJson());
                        verifyOrder(purchase);
                    }
                }
            }
        }));
    }

    /**
     * Maps the game product id to the store id (outProductId), then searches the cached details;
     * null while no query has succeeded.
     */
    private ProductDetails getProductDetails(String productId) {
        FPXProductData product = ProductManager.getInstance().getFPXProduct(productId);
        if (product != null && googleProductDetails != null) {
            for (ProductDetails productDetails : googleProductDetails) {
                // Matches on the store id, so two game products sharing one outProductId resolve
                // to the same details.
                if (product.outProductId.equals(productDetails.getProductId())) {
                    return productDetails;
                }
            }
        }
        return null;
    }

    /**
     * 支付回调
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, list) -> {
        // Turns the billing response into an SDK pay code. The purchase list is not read here;
        // verification happens only through queryPurchasesAsync.
        int requestCode = billingResult.getResponseCode();

        switch (requestCode) {
            case BillingResponseCode.OK:
                // Code 1 only means the flow finished. Delivery comes later, from the verify and
                // consume path started by onResume.
                PlatformCallback.getInstance().payCallback(1, "支付完毕", null);
                break;
            case BillingResponseCode.SERVICE_DISCONNECTED:
                PlatformCallback.getInstance().payCallback(10299, "GooglePlay: SERVICE_DISCONNECTED", null);
                break;
            case BillingResponseCode.USER_CANCELED:
                PlatformCallback.getInstance().payCallback(10301, "GooglePlay: DEVELOPER USER_CANCELED", null);
                break;
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                PlatformCallback.getInstance().payCallback(10302, "GooglePlay: SERVICE_UNAVAILABLE", null);
                break;
            case BillingResponseCode.BILLING_UNAVAILABLE:
                PlatformCallback.getInstance().payCallback(10303, "GooglePlay: BILLING_UNAVAILABLE", null);
                break;
            case BillingResponseCode.ITEM_UNAVAILABLE:
                PlatformCallback.getInstance().payCallback(10304, "GooglePlay: ITEM_UNAVAILABLE", null);
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                PlatformCallback.getInstance().payCallback(10305, "GooglePlay: DEVELOPER ERROR", null);
                break;
            case BillingResponseCode.SERVICE_TIMEOUT:
                PlatformCallback.getInstance().payCallback(10297, "GooglePlay: SERVICE_TIMEOUT", null);
                break;
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                PlatformCallback.getInstance().payCallback(10298, "GooglePlay: FEATURE_NOT_SUPPORTED", null);
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                PlatformCallback.getInstance().payCallback(10307, "GooglePlay: ITEM_ALREADY_OWNED", null);
                break;
            case BillingResponseCode.ITEM_NOT_OWNED:
                PlatformCallback.getInstance().payCallback(10308, "GooglePlay: ITEM_NOT_OWNED", null);
                break;
            default:
                // For any code not listed above, the debug message is used when present, so an
                // ERROR with debug text x reports "GooglePlay: x" with code 10300.
                String error = TextUtils.isEmpty(billingResult.getDebugMessage()) ? "GooglePlay: error" : "GooglePlay: " + billingResult.getDebugMessage();
                PlatformCallback.getInstance().payCallback(10300, error, null);
                break;
        }
    };

    /**
     * Lets pay resume its purchase after queryProduct finishes, whether or not the store query ran
     * or succeeded.
     */
    interface OnQueryProductCallback {
        void onComplete();
    }

    @Override
    public void onResume() {
        // Returning from the billing UI resumes the activity, which triggers the purchase scan
        // below.
        super.onResume();

        //购买资产查询 (避免漏单)
        queryPurchasesAsync();
    }

    /**
     * Fixed identifier and version strings reported for this platform.
     */
    @Override
    public String getPlatformName() {
        return "google";
    }

    @Override
    public String getPlatformVersion() {
        return "0.0.1";
    }
}
