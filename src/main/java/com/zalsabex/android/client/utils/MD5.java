/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters; a null input hashes as the empty string.
 */
package com.zalsabex.android.client.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要, 输出小写十六进制 / MD5 digest as lowercase hex.
 */
public class MD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String MD5Encode(String origin) {
        if (origin == null) {
            origin = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(origin.getBytes("UTF-8"));
            char[] out = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // High nibble first; the mask drops the sign bits that the shift of a negative
                // byte carries in, so byte 0xA5 (-91) gives 'a' then '5'.
                out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5.
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
