package com.milavia.sdk.base.utils;

import java.nio.charset.Charset;

/**
 * I/O constants.
 */
public class FunIOUtil {
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
}
