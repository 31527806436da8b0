/*
 * Reads an input stream into one byte array and closes it, and holds the UTF-8 charset that
 * response bodies are decoded with.
 */
package com.milavia.sdk.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * I/O constants and helpers.
 */
public class FunIOUtil {
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Only -1 ends the loop, and each pass copies just the n bytes read, not the whole
            // buffer.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // This runs even when a read throws, so the caller's stream is closed either way.
            in.close();
        }
    }
}
