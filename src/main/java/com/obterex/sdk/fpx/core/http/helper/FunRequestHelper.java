package com.obterex.sdk.fpx.core.http.helper;

import com.obterex.sdk.fpx.core.utils.StringUtil;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

/**
 * The AES key and IV that requests to the FPX servers are encrypted with, as fpx_config.json
 * gives them ("api_key", "api_iv").
 */
public class FunRequestHelper {

    private static class InstanceImpl {
        private static final FunRequestHelper mInstance = new FunRequestHelper();
    }

    public static FunRequestHelper getInstance() {
        return InstanceImpl.mInstance;
    }

    private FunRequestHelper() {
    }

    public String getApiKey() {
        return StringUtil.toString(BaseWrapperManager.getInstance().getFpxConfig("api_key"));
    }

    public String getApiIv() {
        return StringUtil.toString(BaseWrapperManager.getInstance().getFpxConfig("api_iv"));
    }
}
