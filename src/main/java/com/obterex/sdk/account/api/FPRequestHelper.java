package com.obterex.sdk.account.api;

import android.util.Base64;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.IFunResponseBody;
import com.milavia.sdk.base.http.interfaces.IFunResponseInterceptor;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.impl.ConfigManager;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Builds the encrypted requests of the account SDK. The JSON params are sent AES-CBC encrypted,
 * signed in the AUTH header (HMAC-SHA256 of the JSON with the app secret) and tagged with
 * "appId-version" in Sec-Tag; the answer is Base64 AES-CBC and is decrypted before it is read.
 * The account server uses the build info's Api* keys, the FPX account server its fpx* keys.
 */
public class FPRequestHelper {

    /** A POST to the account (passport) server. */
    public static FunRequest.Builder buildAesRequestBuilder(String url, JSONObject params) {
        FPInfo info = ConfigManager.getInstance().getBuildInfo();
        return build(url, params, info.ApiKey, info.ApiIV, info.AppSecret, info.AppId + "-" + info.ApiVersion);
    }

    /** A POST to the FPX account server. */
    public static FunRequest.Builder buildAesRequestBuilderForFPX(String url, JSONObject params) {
        FPInfo info = ConfigManager.getInstance().getBuildInfo();
        return build(url, params, info.fpxApiKey, info.fpxApiIV, info.fpxAppSecret, info.fpxAppId + "-" + info.ApiVersion);
    }

    private static FunRequest.Builder build(String url, JSONObject params, String key, byte[] iv, String secret, String secTag) {
        String paramsText = params.toString();
        FunLog.d("[FPRequestHelper|buildAesRequestBuilder] paramsText:[{0}]", paramsText);
        FunRequestBody body = FunRequestBody.createJsonBody(FunEncrypt.aesCBCEncrypt(key, iv, paramsText));
        return new FunRequest.Builder().url(url).post(body)
                .addHeader("AUTH", FunEncrypt.hmacSHA256Encrypt(secret, paramsText))
                .addHeader("Sec-Tag", secTag)
                .setResponseInterceptor(obtainAesDecryptResponseInterceptor(key, iv));
    }

    /**
     * Replaces the answer's body by its decryption; a body that cannot be decrypted reads empty.
     */
    private static IFunResponseInterceptor obtainAesDecryptResponseInterceptor(final String key, final byte[] iv) {
        return old -> {
            FunResponse.Builder builder = new FunResponse.Builder()
                    .request(old.request())
                    .httpCode(old.httpCode())
                    .msg(old.msg());
            if (old.httpCode() == -1) {
                return builder.build();
            }
            return builder.body(new IFunResponseBody() {
                private byte[] bytes;

                @Override
                public long contentLength() {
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
                    if (bytes == null) {
                        try {
                            bytes = FunEncrypt.aesCBCDecryptToBytes(key, iv, Base64.decode(old.bodyBytes(), Base64.NO_WRAP));
                        } catch (Exception e) {
                            FunLog.w("[FPRequestHelper|bytes] get bytes failed", e);
                            bytes = new byte[0];
                        }
                    }
                    return bytes;
                }

                @Override
                public InputStream byteStream() {
                    return new ByteArrayInputStream(bytes());
                }

                @Override
                public void close() {
                }
            }).build();
        };
    }
}
