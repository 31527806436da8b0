package com.milavia.sdk.base.exceptions;

import com.milavia.sdk.base.http.FunResponse;

/**
 * A failed request: a non-2xx status, or no response at all (httpCode -1). Its message is
 * httpInfo().
 */
public class FunHttpException extends Exception {
    private final FunResponse mResponse;

    public FunHttpException(FunResponse response, Throwable cause) {
        super(info(response), cause);
        mResponse = response;
    }

    private static String info(FunResponse response) {
        String url = response.request() == null ? null : response.request().url();
        return "httpCode: " + response.httpCode() + ", msg: " + response.msg() + ", url: " + url;
    }

    public int httpCode() {
        return mResponse.httpCode();
    }

    /**
     * Null when no response arrived (httpCode -1).
     */
    public String bodyString() {
        return mResponse.httpCode() == -1 ? null : mResponse.bodyString();
    }

    public FunResponse response() {
        return mResponse;
    }

    /**
     * A readable summary, e.g. "httpCode: 500, msg: Internal Server Error, url: http://...".
     */
    public String httpInfo() {
        return getMessage();
    }
}
