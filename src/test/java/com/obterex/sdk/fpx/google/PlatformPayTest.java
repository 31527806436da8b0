/*
 * Runs the product list and pay flow of a logged-in guest and checks what it sends to the test
 * server and to the game. Pay is called with a missing product, an unknown product, and a known
 * one. The known product creates an order that is stored locally and then fails at billing,
 * because Play is not there. Reflection reaches PlatformGoogle's private verifyOrder and its
 * purchase listener to feed billing answers by hand. Stored orders are read from the order table
 * by creation time, and billing's product queries are counted from the log.
 */
package com.obterex.sdk.fpx.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.TestGame;
import com.obterex.sdk.core.orm.DbManagerImpl;
import com.obterex.sdk.core.orm.config.DbConfigs;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.utils.FunSPUtil;
import com.obterex.sdk.fpx.platform.info.pay.OrderDbManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Products and pay of a logged-in guest: input checks, an order created on the server and stored,
 * billing's answer without Play (unpaid), verification of a purchase of the order (delivered: the
 * stored order goes; a token of another order is refused: it stays), and billing's result codes.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformPayTest {

    @Test
    public void productsPayAndVerify() throws Exception {
        // Stored before the game starts, so the login below finds a last login type of 1 and
        // completes without a page.
        FunSPUtil.putInt(RuntimeEnvironment.getApplication(), "SP_LOGIN_TYPE_LAST", 1);
        TestGame game = TestGame.agreed();
        try {
            FPX.call("platform", "login", new HashMap<>());
            TestGame.idle();

            FPX.call("platform", "getProductsInfo", new HashMap<>());
            TestGame.idle();
            JSONObject products = new JSONObject(game.last("platform/getProductsInfo"));
            assertEquals(1, products.getInt("code"));
            assertEquals(3, products.getJSONObject("data").getJSONArray("products").length());

            // With no productId the answer comes on the price callback, not on pay.
            FPX.call("platform", "pay", pay(null));
            TestGame.idle();
            assertEquals(10300, new JSONObject(game.last("platform/price")).getInt("code"));
            // The product is refused (code 10302) before any order is created, so create_order is
            // never requested.
            FPX.call("platform", "pay", pay("gem_1"));
            TestGame.idle();
            assertEquals(10302, new JSONObject(game.last("platform/pay")).getInt("code"));
            assertTrue(game.server.requests("/fpx/create_order").isEmpty());

            // The product is known, so an order is created and stored. Billing then finds no
            // product details, and pay answers 10300.
            FPX.call("platform", "pay", pay("gem_60"));
            TestGame.idle();
            JSONObject unpaid = new JSONObject(game.last("platform/pay"));
            assertEquals(10300, unpaid.getInt("code"));
            assertTrue(unpaid.getString("msg"), unpaid.getString("msg").contains("getProductDetails not found"));
            // The store's failed answer is not kept: the next pay asks the store again.
            long queries = productQueries();
            FPX.call("platform", "pay", pay("gem_60"));
            TestGame.idle();
            assertEquals(queries + 1, productQueries());
            List<String> orders = storedOrders();
            // One order is stored for each pay of gem_60, and the failed billing step removes
            // neither of them.
            assertEquals(2, orders.size());
            assertEquals("gem_60", OrderDbManager.getInstance().getOrder(orders.get(0)).getProductId());

            // Billing hands over the purchase of the first order: verified, the order is delivered.
            verify(purchase(orders.get(0), "token-1"));
            assertNull(OrderDbManager.getInstance().getOrder(orders.get(0)));
            // The same token for the second order is refused: that order stays stored.
            verify(purchase(orders.get(1), "token-1"));
            assertNotNull(OrderDbManager.getInstance().getOrder(orders.get(1)));
            // Both verifications reach the server, so the refusal comes from the server's answer.
            assertEquals(2, game.server.requests("/fpx/verify_order").size());

            PurchasesUpdatedListener listener = listener();
            // An OK result with no purchases still answers pay with code 1.
            listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), null);
            assertEquals(1, new JSONObject(game.last("platform/pay")).getInt("code"));
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, ""), null);
            assertEquals(10301, new JSONObject(game.last("platform/pay")).getInt("code"));
            // Any other code answers 10300, with the message "GooglePlay: " followed by billing's
            // debug message.
            listener.onPurchasesUpdated(result(BillingResponseCode.ERROR, "boom"), null);
            JSONObject error = new JSONObject(game.last("platform/pay"));
            assertEquals(10300, error.getInt("code"));
            assertEquals("GooglePlay: boom", error.getString("msg"));
        } finally {
            game.stop();
        }
    }

    /**
     * Leaves out productId when it is null, to test the check of the pay input.
     */
    private static Map<String, Object> pay(String productId) {
        Map<String, Object> params = new HashMap<>();
        params.put("price", "0.99");
        params.put("productName", "60 gems");
        params.put("productDesc", "a bag of gems");
        if (productId != null) {
            params.put("productId", productId);
        }
        return params;
    }

    /** Product details queries answered by billing so far, as PlatformGoogle logs them. */
    private static long productQueries() {
        // Counts the billing answers to product detail queries from the log lines that carry this
        // prefix under FunLog.TAG.
        return ShadowLog.getLogsForTag(FunLog.TAG).stream()
                .filter(item -> item.msg.startsWith("[queryProductDetailsAsync result]")).count();
    }

    private static List<String> storedOrders() {
        List<String> ids = new ArrayList<>();
        // Sorted by create_ts, so index 0 is the first order created. The cursor is closed by
        // try-with-resources.
        try (Cursor cursor = DbManagerImpl.getInstance(DbConfigs.ORDER.getConfig()).getDatabase()
                .rawQuery("SELECT order_id FROM fpx_order ORDER BY create_ts", null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        }
        return ids;
    }

    private static Purchase purchase(String orderId, String token) throws Exception {
        JSONObject json = new JSONObject().put("productId", "com.obterex.game.gem60").put("purchaseToken", token)
                .put("purchaseState", 0).put("obfuscatedAccountId", orderId);
        return new Purchase(json.toString(), "signature");
    }

    /** PlatformGoogle's verification of a purchase that billing reports as bought (it has no other way in). */
    private static void verify(Purchase purchase) throws Exception {
        // verifyOrder is private, so it is called through reflection. The idle that follows lets
        // the server round trip finish.
        Method verify = PlatformGoogle.class.getDeclaredMethod("verifyOrder", Purchase.class);
        verify.setAccessible(true);
        verify.invoke(PlatformGoogle.getInstance(), purchase);
        TestGame.idle();
    }

    private static PurchasesUpdatedListener listener() throws Exception {
        // The listener billing would call is read from a private field, so result codes can be fed
        // to it directly.
        Field field = PlatformGoogle.class.getDeclaredField("purchasesUpdatedListener");
        field.setAccessible(true);
        return (PurchasesUpdatedListener) field.get(PlatformGoogle.getInstance());
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }
}
