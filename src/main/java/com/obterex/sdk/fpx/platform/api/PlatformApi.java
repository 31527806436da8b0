package com.obterex.sdk.fpx.platform.api;

import android.text.TextUtils;
import android.util.Base64;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.DeviceUtils;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.data.FPXUserData;
import com.obterex.sdk.fpx.core.http.helper.FunRequestHelper;
import com.obterex.sdk.fpx.core.utils.StringUtil;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.platform.info.account.AccountInfo;
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo;

import org.json.JSONObject;

/**
 * Requests to the FPX account server (the "account" http domain): game-account logins, binding,
 * products and orders. Bodies are AES-CBC encrypted with FunRequestHelper's key and IV and signed
 * with the app secret; answers are {code,msg,data} envelopes, code 1 meaning success. Every result
 * is delivered on the UI thread; a request that gets no envelope back answers 101000.
 */
public class PlatformApi {

    private static final String GUEST_LOGIN = "/api/device_login";
    private static final String SOCIAL_LOGIN = "/fpx/social_login";
    private static final String ACCOUNT_BIND = "/api/bind_upgrade";
    private static final String CHECK_CHANNEL = "/fpx/check_channel";
    private static final String PRODUCT_LIST = "/fpx/product_list";
    private static final String CREATE_ORDER = "/fpx/create_order";
    private static final String VERIFY_ORDER = "/fpx/verify_order";

    /**
     * One answer: code 1 is success; data is an FPXUserData for the login and bind calls, the
     * envelope's data object for the others.
     */
    public static class Result {
        public int code;
        public String msg;
        public Object data;
    }

    public interface Callback {
        void onResult(Result result);
    }

    /**
     * Logs this device's guest game account in, creating it on first use.
     */
    public static void guestLogin(Callback callback) {
        send(GUEST_LOGIN, baseParams(), true, callback);
    }

    /**
     * ObteRex account (fp_uid and its session key) to the FPX game account bound to it.
     */
    public static void socialLoginNew(AccountInfo accountInfo, Callback callback) {
        JSONObject params = baseParams();
        FunJson.put(params, "fp_uid", accountInfo.userId);
        FunJson.put(params, "fp_token", accountInfo.token);
        send(SOCIAL_LOGIN, params, true, callback);
    }

    /**
     * Binds the current guest game account to the ObteRex account fpUid, whose session key is
     * sessionKey.
     */
    public static void accountBind(String sessionKey, String fpUid, String type, JSONObject extra, Callback callback) {
        JSONObject params = baseParams();
        FunJson.put(params, "session_key", FPXData.getInstance().getUserData().sessionKey);
        FunJson.put(params, "fp_uid", fpUid);
        FunJson.put(params, "fp_token", sessionKey);
        FunJson.put(params, "bind_type", type);
        FunJson.put(params, "extra", extra);
        send(ACCOUNT_BIND, params, true, callback);
    }

    /**
     * Code 1 when the ObteRex account already has a game account of this app, 110003 when not.
     */
    public static void checkChannelInfo(AccountInfo accountInfo, Callback callback) {
        JSONObject params = baseParams();
        FunJson.put(params, "fp_uid", accountInfo.userId);
        FunJson.put(params, "fp_token", accountInfo.token);
        send(CHECK_CHANNEL, params, false, callback);
    }

    /**
     * The app's products: data {"products":[{product_id, out_product_id, price, currency,
     * amount}]}.
     */
    public static void getProductList(Callback callback) {
        send(PRODUCT_LIST, baseParams(), false, callback);
    }

    /**
     * Creates the order on the server; on success the server's order id and currency are written
     * into orderInfo itself.
     */
    public static void createOrder(FpxOrderInfo orderInfo, Callback callback) {
        JSONObject params = baseParams();
        JSONObject order = orderInfo.toJObject();
        for (String key : new String[]{"product_id", "product_name", "product_desc", "amount", "account_id",
                "game_role_id", "game_server_id", "fpid", "extra_data"}) {
            FunJson.put(params, key, order.opt(key));
        }
        FunJson.put(params, "session_key", FPXData.getInstance().getUserData().sessionKey);
        send(CREATE_ORDER, params, false, result -> {
            if (result.code == 1) {
                JSONObject data = (JSONObject) result.data;
                orderInfo.setOrderId(FunJson.optString(data, "order_id"));
                orderInfo.setCurrency(FunJson.optString(data, "currency"));
            }
            callback.onResult(result);
        });
    }

    /**
     * Verifies a Google purchase (purchaseJson: {purchase_data, data_signature}) of a stored order.
     */
    public static void verifyOrderGoogle(FpxOrderInfo orderInfo, String purchaseJson, Callback callback) {
        verifyOrder(orderInfo.getAccountId(), orderInfo.getOrderId(), purchaseJson, callback);
    }

    /**
     * Verifies a purchase by its order id; accountId may be empty when the order is not stored here.
     */
    public static void verifyOrder(String accountId, String orderId, String purchaseJson, Callback callback) {
        JSONObject params = baseParams();
        JSONObject purchase = FunJson.toJObject(purchaseJson);
        FunJson.put(params, "account_id", accountId);
        FunJson.put(params, "order_id", orderId);
        FunJson.put(params, "purchase_data", FunJson.optString(purchase, "purchase_data"));
        FunJson.put(params, "data_signature", FunJson.optString(purchase, "data_signature"));
        send(VERIFY_ORDER, params, false, callback);
    }

    private static JSONObject baseParams() {
        JSONObject params = new JSONObject();
        FunJson.put(params, "app_id", config("app_id"));
        FunJson.put(params, "channel_id", config("channel_id"));
        FunJson.put(params, "sub_channel_id", config("sub_channel_id"));
        FunJson.put(params, "package_id", config("package_id"));
        FunJson.put(params, "device_tag", DeviceUtils.getDeviceUUID());
        FunJson.put(params, "lang", FunLanguageUtils.getLocaleLang());
        FunJson.put(params, "ts", System.currentTimeMillis() / 1000);
        return params;
    }

    private static String config(String key) {
        return StringUtil.toString(BaseWrapperManager.getInstance().getFpxConfig(key));
    }

    private static void send(String path, JSONObject params, boolean userData, Callback callback) {
        String text = params.toString();
        FunLog.d("[PlatformApi|send] {0} {1}", path, text);
        String key = FunRequestHelper.getInstance().getApiKey();
        byte[] iv = FunRequestHelper.getInstance().getApiIv().getBytes(FunIOUtil.UTF8_CHARSET);
        FunRequest request = new FunRequest.Builder()
                .url(BaseWrapperManager.getInstance().getHttpDomainUrl("account") + path)
                .post(FunRequestBody.createJsonBody(FunEncrypt.aesCBCEncrypt(key, iv, text)))
                .addHeader("AUTH", FunEncrypt.hmacSHA256Encrypt(config("app_secret"), text))
                .addHeader("Sec-Tag", config("app_id") + "-v1")
                .toUIThread()
                .timeout(10 * 1000)
                .build();
        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                callback.onResult(toResult(decrypt(response.bodyBytes(), key, iv), userData, response.msg()));
            }

            @Override
            public void onFailure(FunHttpException e) {
                byte[] body = e.response() == null ? null : e.response().bodyBytes();
                callback.onResult(toResult(decrypt(body, key, iv), userData, e.httpInfo()));
            }
        });
    }

    private static JSONObject decrypt(byte[] body, String key, byte[] iv) {
        if (body == null || body.length == 0) {
            return null;
        }
        try {
            byte[] plain = FunEncrypt.aesCBCDecryptToBytes(key, iv, Base64.decode(body, Base64.NO_WRAP));
            return new JSONObject(new String(plain, FunIOUtil.UTF8_CHARSET));
        } catch (Exception e) {
            FunLog.w("[PlatformApi|decrypt] undecodable answer", e);
            return null;
        }
    }

    private static Result toResult(JSONObject envelope, boolean userData, String httpInfo) {
        Result result = new Result();
        if (envelope == null || !envelope.has("code")) {
            result.code = 101000;
            result.msg = httpInfo;
            return result;
        }
        result.code = FunJson.optInt(envelope, "code");
        result.msg = FunJson.optString(envelope, "msg");
        JSONObject data = envelope.optJSONObject("data");
        data = data == null ? new JSONObject() : data;
        result.data = userData && result.code == 1 ? toUserData(data) : data;
        return result;
    }

    /**
     * loginData is the whole data object, which is what the game gets on login.
     */
    private static FPXUserData toUserData(JSONObject data) {
        FPXUserData user = new FPXUserData();
        user.accountId = FunJson.optString(data, "account_id");
        user.userId = FunJson.optString(data, "user_id");
        user.ticket = FunJson.optString(data, "ticket");
        user.sessionKey = FunJson.optString(data, "session_key");
        user.userIdCreateTs = data.optLong("user_id_create_ts");
        user.fpIdList = FunJson.optString(data, "fp_id_list");
        user.currentFpId = FunJson.optString(data, "current_fp_id");
        user.isNew = data.optBoolean("is_new");
        user.isFormal = data.optBoolean("is_formal");
        user.deleteAccountTimeDown = data.optLong("delete_account_time_down");
        user.loginData = data.toString();
        return user;
    }
}
