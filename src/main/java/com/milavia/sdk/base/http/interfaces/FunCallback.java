package com.milavia.sdk.base.http.interfaces;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunResponse;

/**
 * Receives the outcome of FunHttpHelper.send: onResponse for a 2xx status, onFailure for any
 * other status or when no response arrived.
 */
public interface FunCallback {
    void onResponse(FunResponse response);

    void onFailure(FunHttpException e);
}
