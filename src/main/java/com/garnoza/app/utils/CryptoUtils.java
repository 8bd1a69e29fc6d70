/*
 * Decodes Base64 text as UTF-8; malformed input throws IllegalArgumentException.
 */
package com.garnoza.app.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class CryptoUtils {
    public static String Base64Decode(String encoded) {
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
