package com.milavia.sdk.base.utils;

import com.milavia.sdk.base.log.FunLog;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * String helpers: FunLog's "{0}" formatting and a text form of byte arrays.
 */
public class FunStrUtil {
    private static final int RADIX = 36;

    /**
     * Formats like FunLog: each "{...}" takes the next argument.
     */
    public static String format(String str, Object... args) {
        return FunLog.format(str, args);
    }

    /**
     * A 0x01 byte is put in front so that leading zero bytes and the sign survive the number;
     * decodeUsingBigInteger removes it again.
     */
    public static String encodeUsingBigIntegerToString(byte[] bytes) {
        byte[] marked = new byte[bytes.length + 1];
        marked[0] = 1;
        System.arraycopy(bytes, 0, marked, 1, bytes.length);
        return new BigInteger(marked).toString(RADIX);
    }

    public static byte[] decodeUsingBigInteger(String text) {
        byte[] marked = new BigInteger(text, RADIX).toByteArray();
        return Arrays.copyOfRange(marked, 1, marked.length);
    }
}
