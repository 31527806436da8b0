package com.milavia.sdk.base.http.interfaces;

import com.milavia.sdk.base.http.FunResponse;

/**
 * Replaces each response of a request, failures included, before the callback sees it.
 */
public interface IFunResponseInterceptor {
    FunResponse handleResponse(FunResponse old);
}
