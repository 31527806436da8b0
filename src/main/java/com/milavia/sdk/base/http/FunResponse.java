package com.milavia.sdk.base.http;

import com.milavia.sdk.base.http.interfaces.IFunResponseBody;
import com.milavia.sdk.base.utils.FunJson;

import org.json.JSONObject;

/**
 * An HTTP response: status, message and body. Without a body the body getters give "", an
 * empty array, 0 and null.
 */
public class FunResponse {
    private final FunRequest mRequest;
    private final int mHttpCode;
    private final String mMsg;
    private final IFunResponseBody mBody;

    private FunResponse(Builder builder) {
        mRequest = builder.mRequest;
        mHttpCode = builder.mHttpCode;
        mMsg = builder.mMsg;
        mBody = builder.mBody;
    }

    public FunRequest request() {
        return mRequest;
    }

    /**
     * The HTTP status, or -1 when no response arrived.
     */
    public int httpCode() {
        return mHttpCode;
    }

    public String msg() {
        return mMsg;
    }

    public String bodyString() {
        return mBody == null ? "" : mBody.string();
    }

    public byte[] bodyBytes() {
        return mBody == null ? new byte[0] : mBody.bytes();
    }

    /**
     * The body parsed as a JSON object; an empty object when it is not one.
     */
    public JSONObject bodyJson() {
        return FunJson.toJObject(bodyString());
    }

    public long bodyContentLength() {
        return mBody == null ? 0 : mBody.contentLength();
    }

    public String bodyContentType() {
        return mBody == null ? null : mBody.contentType();
    }

    /**
     * Builds a FunResponse, e.g. a replacement made by a response interceptor.
     */
    public static class Builder {
        private FunRequest mRequest;
        private int mHttpCode;
        private String mMsg;
        private IFunResponseBody mBody;

        public Builder request(FunRequest request) {
            mRequest = request;
            return this;
        }

        public Builder httpCode(int httpCode) {
            mHttpCode = httpCode;
            return this;
        }

        public Builder msg(String msg) {
            mMsg = msg;
            return this;
        }

        public Builder body(IFunResponseBody body) {
            mBody = body;
            return this;
        }

        public FunResponse build() {
            return new FunResponse(this);
        }
    }
}
