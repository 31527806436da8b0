package com.milavia.sdk.base.http.interfaces;

import java.io.InputStream;

/**
 * The body of a FunResponse.
 */
public interface IFunResponseBody {
    long contentLength();

    String contentType();

    String string();

    byte[] bytes();

    InputStream byteStream();

    void close();
}
