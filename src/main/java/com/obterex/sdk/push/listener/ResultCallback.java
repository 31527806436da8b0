package com.obterex.sdk.push.listener;

/**
 * Receives the result of a push server request.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
