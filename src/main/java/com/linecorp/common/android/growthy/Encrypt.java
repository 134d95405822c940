package com.linecorp.common.android.growthy;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The collector's encryption (X-Encrypt-Version 1): AES/CBC/PKCS5Padding whose key is the key string's UTF-8 bytes
 * repeated or cut to 16, whose IV is the timestamp's the same way (zeros without one), in Base64 on one line.
 */
class Encrypt {
    private static final String TAG = Encrypt.class.getSimpleName();
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private Encrypt() {
    }

    static String getEncrypt(String key, String plain) {
        return getEncrypt(key, plain, null);
    }

    static String getEncrypt(String key, String plain, String ts) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] iv = (ts == null) ? new byte[16] : to16Bytes(ts);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(to16Bytes(key), "AES"), new IvParameterSpec(iv));
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            GLog.e(TAG, "encryption failed", e);
            return "";
        }
    }

    private static byte[] to16Bytes(String text) {
        byte[] source = text.getBytes(UTF8);
        byte[] result = new byte[16];
        for (int i = 0; i < result.length && source.length > 0; i++) {
            result[i] = source[i % source.length];
        }
        return result;
    }
}
