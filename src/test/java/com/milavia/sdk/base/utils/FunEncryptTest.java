/*
 * Checks FunEncrypt's AES-CBC encrypt and decrypt as a pair, and its HMAC-SHA256 output format,
 * using a fixed key and IV.
 */
package com.milavia.sdk.base.utils;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FunEncryptTest {

    /** The request side encrypts to Base64 text; the response side Base64-decodes before decrypting. */
    @Test
    public void aesRoundTripsThroughCallersBase64AndHmacIsLowerHex() throws Exception {
        // Sixteen ASCII bytes, one AES block, which is the IV length CBC mode needs.
        byte[] iv = "0123456789abcdef".getBytes();
        // The JSON holds a non-ASCII character, so the round trip also checks UTF-8 encoding. The
        // ciphertext comes back as Base64 text and is decoded with NO_WRAP before decryption.
        String cipherText = FunEncrypt.aesCBCEncrypt("fedcba9876543210", iv, "{\"a\":\"é\"}");
        byte[] plain = FunEncrypt.aesCBCDecryptToBytes("fedcba9876543210", iv, Base64.decode(cipherText, Base64.NO_WRAP));
        assertEquals("{\"a\":\"é\"}", new String(plain, FunIOUtil.UTF8_CHARSET));

        // The expected value is the lowercase hex form of the digest for this key and message.
        assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8",
                FunEncrypt.hmacSHA256Encrypt("key", "The quick brown fox jumps over the lazy dog"));
    }
}
