package com.obterex.sdk.fpx.core.base;

/**
 * Receives every result the SDK reports: the module, the action and the result as the JSON text
 * {"code":..,"msg":..,"data":..}.
 */
public interface OnFPXListener {
    void onCallback(String module, String action, String data);
}
