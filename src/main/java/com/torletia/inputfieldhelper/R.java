package com.torletia.inputfieldhelper;

public final class R {
    private R() {
    }
}
