package com.obterex.sdk.account;

/**
 * The area a game is released in: CN (mainland China) or GLOBAL.
 */
public enum FPAccountAreaEnum {
    CN,
    GLOBAL
}
