package com.obterex.sdk.fpx.core.wrapper.permission;

/**
 * Told once the init-time permission requests are done.
 */
public interface OnPermissionWrapperListener {
    void onComplete();
}
