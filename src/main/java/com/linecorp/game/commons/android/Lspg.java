package com.linecorp.game.commons.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Provides the keys of {@link AES128} and {@link AES256}. An {@link AES128} key is made at random once for each
 * index and kept in the app's private preferences, so that data stored under it can be read again on the next run;
 * the others are derived from stable input.
 */
final class Lspg {

    private static final String KEY = "lgcore.commons.keychain";
    private static final byte[] SEED = "LGCoreSd".getBytes(StandardCharsets.US_ASCII);

    private Lspg() {}

    /** 16-byte AES key of the given index for this installation. */
    static synchronized byte[] gk(Context context, int index) {
        SharedPreferences prefs = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        String key = prefs.getString(String.valueOf(index), null);
        if (key == null) {
            byte[] raw = new byte[16];
            new SecureRandom().nextBytes(raw);
            key = AES128.toHex(raw);
            prefs.edit().putString(String.valueOf(index), key).commit();
        }
        return AES128.toByte(key);
    }

    /** 16 ASCII bytes (hex digits) derived from the given left key. */
    static byte[] g16bk(String leftKey) {
        return AES128.toHex(sha256(leftKey + ":" + KEY)).substring(0, 16).getBytes(StandardCharsets.US_ASCII);
    }

    static byte[] getSeed() {
        return SEED.clone();
    }

    static String getKey() {
        return KEY;
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
