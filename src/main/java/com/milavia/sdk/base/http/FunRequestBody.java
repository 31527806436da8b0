package com.milavia.sdk.base.http;

import com.milavia.sdk.base.utils.FunIOUtil;

/**
 * A request body: its bytes and their content type.
 */
public class FunRequestBody {
    private final String mContentType;
    private final byte[] mBytes;

    private FunRequestBody(String contentType, byte[] bytes) {
        mContentType = contentType;
        mBytes = bytes;
    }

    /**
     * The text is sent as UTF-8 with a JSON content type.
     */
    public static FunRequestBody createJsonBody(String json) {
        return new FunRequestBody("application/json; charset=utf-8", json.getBytes(FunIOUtil.UTF8_CHARSET));
    }

    public String contentType() {
        return mContentType;
    }

    public byte[] bytes() {
        return mBytes;
    }

    public long contentLength() {
        return mBytes.length;
    }
}
