package com.obterex.sdk.fpx.advert;

public final class R {
    private R() {
    }
}
