package com.linecorp.game.commons.android;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Provides the keys of {@link AES128} and {@link AES256}. Each key is derived from stable input, so that data
 * stored under it can be read again on the next run.
 */
final class Lspg {

    private static final String KEY = "lgcore.commons.keychain";
    private static final byte[] SEED = "LGCoreSd".getBytes(StandardCharsets.US_ASCII);

    private Lspg() {}

    /** 16-byte AES key of the given index for this application. */
    static byte[] gk(Context context, int index) {
        return Arrays.copyOf(sha256(context.getPackageName() + ":" + index), 16);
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
