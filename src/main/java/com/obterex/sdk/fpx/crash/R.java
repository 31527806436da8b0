package com.obterex.sdk.fpx.crash;

public final class R {
    private R() { }
}
