/*
 * Static helpers for hashing and Base64-encoding strings. Both hash methods share one routine that
 * digests the UTF-8 bytes and renders them as lowercase hex, giving 32 characters for MD5 and 40
 * for SHA-1.
 */
package com.obrovia.data;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Crypto {

    public static String MD5(String text) {
        return hash("MD5", text);
    }

    public static String SHA1(String text) {
        return hash("SHA-1", text);
    }

    public static String Base64Encode(String text) {
        // NO_WRAP keeps the output on one line, without the line breaks the default flags add.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    // lowercase hex digest of the text's UTF-8 bytes
    private static String hash(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a byte as its unsigned value in two digits, so -1 becomes ff without
                // masking.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and SHA-1, so this is not expected to happen,
            // and it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
