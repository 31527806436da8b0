package com.obterex.sdk.core.orm;

public final class R {
    private R() {
    }
}
