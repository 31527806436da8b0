package com.obterex.sdk.fpx.core.base;

/**
 * Listener type handed to each wrapper's init. No wrapper calls back through it yet.
 */
public interface OnWrapperListener {
}
