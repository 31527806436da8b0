/*
 * Holds the URL, method, headers, body, timeout, main-thread delivery and interceptor that
 * FunHttpHelper reads while sending. Values are set through Builder, and build copies them into
 * the request's final fields.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.http.interfaces.IFunResponseInterceptor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request for FunHttpHelper, made with FunRequest.Builder.
 */
public class FunRequest {
    private final String mUrl;
    private final String mMethod;
    private final Map<String, String> mHeaders;
    private final FunRequestBody mBody;
    private final int mTimeout;
    private final boolean mToUIThread;
    private final IFunResponseInterceptor mInterceptor;

    private FunRequest(Builder builder) {
        mUrl = builder.mUrl;
        mMethod = builder.mMethod;
        // The Builder's own header map is shared, not copied, so headers added to the same Builder
        // after build also appear in requests already built.
        mHeaders = builder.mHeaders;
        mBody = builder.mBody;
        mTimeout = builder.mTimeout;
        mToUIThread = builder.mToUIThread;
        mInterceptor = builder.mInterceptor;
    }

    public String url() {
        return mUrl;
    }

    public String method() {
        return mMethod;
    }

    public Map<String, String> headers() {
        return mHeaders;
    }

    /**
     * Null for a GET.
     */
    public FunRequestBody body() {
        return mBody;
    }

    /**
     * Connect and read timeout in ms; 0 when unset, so FunHttpHelper's default applies.
     */
    public int timeout() {
        return mTimeout;
    }

    public boolean isToUIThread() {
        return mToUIThread;
    }

    public IFunResponseInterceptor responseInterceptor() {
        return mInterceptor;
    }

    /**
     * Builds a FunRequest; a GET unless post is called. Calls may come in any order.
     */
    public static class Builder {
        private String mUrl;
        /**
         * The defaults are GET, no body, timeout 0 (FunHttpHelper's default), delivery on the
         * worker thread and no interceptor.
         */
        private String mMethod = "GET";
        /**
         * Headers keep insertion order, and adding a name again replaces its value without moving
         * it.
         */
        private final Map<String, String> mHeaders = new LinkedHashMap<>();
        private FunRequestBody mBody;
        private int mTimeout;
        private boolean mToUIThread;
        private IFunResponseInterceptor mInterceptor;

        public Builder url(String url) {
            // The URL is not checked here; a null or malformed one only fails when sent, and that
            // comes back as a -1 failure response.
            mUrl = url;
            return this;
        }

        public Builder get() {
            mMethod = "GET";
            // The body must be cleared here, because FunHttpHelper writes any body that is set,
            // whatever the method.
            mBody = null;
            return this;
        }

        public Builder post(FunRequestBody body) {
            // A null body gives a POST with no request body and no Content-Type.
            mMethod = "POST";
            mBody = body;
            return this;
        }

        /**
         * Delivers the callback on the main thread instead of the worker thread.
         */
        public Builder toUIThread() {
            mToUIThread = true;
            return this;
        }

        public Builder timeout(int ms) {
            // Zero or a negative value keeps FunHttpHelper's default in force.
            mTimeout = ms;
            return this;
        }

        public Builder addHeader(String name, String value) {
            mHeaders.put(name, value);
            return this;
        }

        public Builder setResponseInterceptor(IFunResponseInterceptor interceptor) {
            mInterceptor = interceptor;
            return this;
        }

        public FunRequest build() {
            return new FunRequest(this);
        }
    }
}
