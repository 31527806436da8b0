/*
 * Wraps the push server's endpoints for registering a device token, adding and cancelling
 * scheduled notification tasks, and subscribing or unsubscribing topics. Each call starts from
 * getPushParams, adds its own fields and passes the JSON to buildAesRequestBuilder. That method
 * AES-CBC encrypts the text into the body, signs the plain text with HMAC-SHA256 in the AUTH
 * header, and attaches an interceptor that Base64-decodes and decrypts the reply. Every response
 * counts as success with code 1 and msg ok, while failures go through handleFailureResponse. The
 * server URL, key, IV and secret are read from FcmPushConfig on each call, so they must be set
 * first.
 */
package com.obterex.sdk.push.utils;

import android.util.Base64;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.http.interfaces.IFunResponseBody;
import com.milavia.sdk.base.http.interfaces.IFunResponseInterceptor;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.obterex.sdk.FcmPushConfig;
import com.obterex.sdk.push.FPNotification;
import com.obterex.sdk.push.fcm.FCMPushService;
import com.obterex.sdk.push.fcm.PushResult;
import com.obterex.sdk.push.listener.ResultCallback;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

/**
 * Push Server Interface
 */
public class PushServerAPI {

    /**
     * Registration Notification
     */
    public static void registerDeviceToken(final String deviceToken, ResultCallback<PushResult<String>> callback) {
        // The lang value here comes from FcmPushConfig, whereas addPushTask sends the device
        // locale instead.
        JSONObject params = getPushParams();
        FunJson.put(params, "device_token", deviceToken);
        FunJson.put(params, "lang", FcmPushConfig.lang);
        FunJson.put(params, "channel", "gcm");
        FunJson.put(params, "device_type", FunDevice.getDeviceType());
        // Each request is built with toUIThread and an 8000 ms timeout; callback must be non-null,
        // as it is called without a check.
        FunHttpHelper.send(buildAesRequestBuilder(FcmPushConfig.serverUrl + "/apiv2/register", params)
                .toUIThread()
                .timeout(8 * 1000)
                .build(), new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                // The response body is not read: reaching onResponse alone gives code 1, with the
                // token passed in returned as data.
                PushResult<String> result = new PushResult<>(1, "ok");
                result.data = deviceToken;
                callback.onResult(result);
            }

            @Override
            public void onFailure(FunHttpException e) {
                PushResult<String> result = handleFailureResponse(e);
                callback.onResult(result);
            }
        });
    }


    /**
     * Push task (local notification)
     */
    public static void addPushTask(FPNotification notification, ResultCallback<PushResult<Void>> callback) {
        JSONObject params = getPushParams();
        // Uses the token last stored by FCMPushService.onNewToken rather than a parameter, so the
        // field's starting empty string is sent if onNewToken has not run.
        FunJson.put(params, "device_token", FCMPushService.deviceToken);
        // Type 1 is a repeating task whose interval is intervalSeconds; type 2 is a one-shot task
        // whose interval carries delaySeconds. For example repeat=false with delaySeconds=60 sends
        // type 2 and interval 60.
        if (notification.repeat) {
            FunJson.put(params, "type", 1);
            FunJson.put(params, "interval", notification.intervalSeconds);
        } else {
            FunJson.put(params, "type", 2);
            FunJson.put(params, "interval", notification.delaySeconds);
        }
        FunJson.put(params, "title", notification.title);
        FunJson.put(params, "msg", notification.message);
        // The id is sent in String.valueOf form, the same form cancelPushTask uses, so one int
        // names the task in both calls.
        FunJson.put(params, "message_id", String.valueOf(notification.id));
        FunJson.put(params, "lang", FunLanguageUtils.getLocaleLang());
        FunJson.put(params, "channel", "gcm");
        FunJson.put(params, "device_type", FunDevice.getDeviceType());

        FunHttpHelper.send(buildAesRequestBuilder(FcmPushConfig.serverUrl + "/apiv2/add_task", params)
                .toUIThread()
                .timeout(8 * 1000)
                .build(), new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                PushResult<Void> result = new PushResult<>(1, "ok");
                callback.onResult(result);
            }

            @Override
            public void onFailure(FunHttpException e) {
                PushResult<Void> result = handleFailureResponse(e);
                callback.onResult(result);
            }
        });
    }

    /**
     * Cancel local notification task
     */
    public static void cancelPushTask(int id, ResultCallback<PushResult<Void>> callback) {
        JSONObject params = getPushParams();
        // Only message_id and channel are added to the base fields; no device token is sent with a
        // cancel.
        FunJson.put(params, "message_id", String.valueOf(id));
        FunJson.put(params, "channel", "gcm");
        FunHttpHelper.send(buildAesRequestBuilder(FcmPushConfig.serverUrl + "/apiv2/cancel_task", params)
                .toUIThread()
                .timeout(8 * 1000)
                .build(), new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                PushResult<Void> result = new PushResult<>(1, "ok");
                callback.onResult(result);
            }

            @Override
            public void onFailure(FunHttpException e) {
                PushResult<Void> result = handleFailureResponse(e);
                callback.onResult(result);
            }
        });
    }

    /**
     * Subscribe to topic
     */
    public static void subscribeTopics(List<String> topics, ResultCallback<PushResult<Void>> callback) {
        // Subscribe and unsubscribe send the same body, app_id, user_id and topics, and differ
        // only in the endpoint path.
        JSONObject params = getPushParams();
        FunJson.put(params, "topics", topics);

        FunHttpHelper.send(buildAesRequestBuilder(FcmPushConfig.serverUrl + "/apiv2/subscribe", params)
                .toUIThread()
                .timeout(8 * 1000)
                .build(), new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                PushResult<Void> result = new PushResult<>(1, "ok");
                callback.onResult(result);
            }

            @Override
            public void onFailure(FunHttpException e) {
                PushResult<Void> result = handleFailureResponse(e);
                callback.onResult(result);
            }
        });
    }

    /**
     * Unsubscribe from topic
     */
    public static void unsubscribeTopics(List<String> topics, ResultCallback<PushResult<Void>> callback) {
        JSONObject params = getPushParams();
        FunJson.put(params, "topics", topics);

        FunHttpHelper.send(buildAesRequestBuilder(FcmPushConfig.serverUrl + "/apiv2/unsubscribe", params)
                .toUIThread()
                .timeout(8 * 1000)
                .build(), new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                PushResult<Void> result = new PushResult<>(1, "ok");
                callback.onResult(result);
            }

            @Override
            public void onFailure(FunHttpException e) {
                PushResult<Void> result = handleFailureResponse(e);
                callback.onResult(result);
            }
        });
    }

    /**
     * Basic parameters for each request
     */
    public static JSONObject getPushParams() {
        // A new object is built on each call, so callers can add fields without touching other
        // requests.
        JSONObject params = new JSONObject();
        FunJson.put(params, "app_id", FcmPushConfig.appId);
        FunJson.put(params, "user_id", FcmPushConfig.userId);
        return params;
    }

    public static boolean isParseErr(FunHttpException e) {
        // Only status 400, 403 or 500 with a body that starts with { and ends with } counts as a
        // server JSON error; for example a 404, or a 500 carrying an HTML page, falls through to
        // the generic branch.
        int code = e.httpCode();
        return (code == 400 || code == 403 || code == 500)
                && e.bodyString() != null && e.bodyString().startsWith("{") && e.bodyString().endsWith("}");

    }

    public static <T> PushResult<T> handleFailureResponse(FunHttpException e) {
        PushResult<T> result = new PushResult<>();
        if (isParseErr(e)) {
            JSONObject bodyJson = e.response().bodyJson();
            // The server's own code and msg replace the result's fields, so the caller sees the
            // server's error code.
            result.code = FunJson.optInt(bodyJson, "code");
            result.msg = FunJson.optString(bodyJson, "msg");
        } else {
            // Any failure not matched above gets the fixed code 101000, with httpInfo as its
            // message.
            result.code = 101000;
            result.msg = e.httpInfo();
        }
        return result;
    }

    /**
     * Construct an AES-encrypted request
     */
    private static FunRequest.Builder buildAesRequestBuilder(String url, JSONObject data){
        // The same plain JSON text is both the encryption input and the HMAC input, so AUTH signs
        // the unencrypted parameters.
        String paramsText = data.toString();
        FunLog.d("[FPRequestHelper|buildAesRequestBuilder] paramsText:[{0}]", paramsText);
        // The IV string is turned into bytes with the platform default charset through getBytes().
        FunRequestBody body = FunRequestBody.createJsonBody(FunEncrypt.aesCBCEncrypt(FcmPushConfig.mApiKey, FcmPushConfig.mApiIV.getBytes(), paramsText));

        return new FunRequest.Builder().url(url).post(body)
                .addHeader("AUTH", FunEncrypt.hmacSHA256Encrypt(FcmPushConfig.mAppSecret, paramsText))
                .addHeader("Sec-Tag", FcmPushConfig.appId + "-v1")
                .setResponseInterceptor(obtainAesDecryptResponseInterceptor());
    }

    private static IFunResponseInterceptor obtainAesDecryptResponseInterceptor() {
        return new IFunResponseInterceptor() {
            @Override
            public FunResponse handleResponse(final FunResponse old) {
                // The new response copies request, status and message from the original, while its
                // body is replaced by one that decrypts on demand.
                FunResponse.Builder builder = new FunResponse.Builder()
                        .request(old.request())
                        .httpCode(old.httpCode())
                        .msg(old.msg());
                // A status of -1 gets a response with no body at all.
                if (old.httpCode() == -1) {
                    return builder.build();
                }
                return builder
                        .body(new IFunResponseBody() {
                            // Caches the decrypted bytes, so decoding and decryption run once
                            // however often string, bytes or byteStream are called.
                            private byte[] bytes;

                            @Override
                            public long contentLength() {
                                // Length and type are those of the original encrypted body, not of
                                // the decrypted bytes.
                                return old.bodyContentLength();
                            }

                            @Override
                            public String contentType() {
                                return old.bodyContentType();
                            }

                            @Override
                            public String string() {
                                return new String(bytes(), FunIOUtil.UTF8_CHARSET);
                            }

                            @Override
                            public byte[] bytes() {
                                // Any failure in reading, decoding or decrypting leaves an empty
                                // array, so string() returns an empty string, callers see no
                                // exception, and the failure is not retried.
                                if (bytes == null) {
                                    try {
                                        byte[] src = old.bodyBytes();
                                        FunLog.d("[FPRequestHelper] src: {0}", new String(src));
                                        byte[] decodeSrc = Base64.decode(src, Base64.NO_WRAP);
                                        FunLog.d("[FPRequestHelper] decodeSrc: {0}", new String(decodeSrc));
                                        bytes = FunEncrypt.aesCBCDecryptToBytes(FcmPushConfig.mApiKey, FcmPushConfig.mApiIV.getBytes(), decodeSrc);
                                    } catch (Exception e) {
                                        FunLog.w("[FPRequestHelper|bytes] get bytes failed", e);
                                        bytes = new byte[0];
                                    }
                                }
                                return bytes;
                            }

                            @Override
                            public InputStream byteStream() {
                                // Each call returns a fresh stream over the cached decrypted
                                // bytes.
                                return new ByteArrayInputStream(bytes());
                            }

                            @Override
                            public void close() {

                            }
                        })
                        .build();
            }
        };
    }
}
