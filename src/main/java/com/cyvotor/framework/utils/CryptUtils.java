/*
 * Two string transforms built on one private MD5 helper. hash renders the 16-byte digest as hex,
 * and encrypt XORs the UTF-8 bytes with a digest-derived key and then Base64-encodes the result
 * with no line breaks.
 */
package com.cyvotor.framework.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CryptUtils {
    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // The checked lookup failure is rethrown unchecked, so callers of hash and encrypt
            // never handle it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String hash(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : md5(text)) {
            // %02x pads each byte to two digits and formats a negative byte as its unsigned value,
            // so -1 gives "ff" and the result is always 32 characters long.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * The UTF-8 text XORed with a key made from the app's salts, as Base64; the server applies the
     * same key to read it.
     */
    public static String encrypt(String text) {
        byte[] key = md5("acmesoft__calc_android");
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            // The 16-byte key repeats, so data byte 16 reuses key byte 0, and running the same
            // loop on the output restores the text.
            data[i] ^= key[i % key.length];
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
