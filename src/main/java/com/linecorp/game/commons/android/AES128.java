/*
 * Encrypts and decrypts strings with AES-GCM and hex-encodes the result. The key comes either from
 * a password run through PBKDF2 or from per-index bytes fetched through Lspg.gk. Each public
 * encrypt call derives or looks up a raw key, passes it to the private byte-level encrypt, and
 * hex-encodes the bytes; decrypt undoes the hex step and then the cipher. Keys from Lspg.gk and
 * Lspg.g16bk are kept in static caches shared across threads, each guarded by locking on the cache
 * itself.
 */
package com.linecorp.game.commons.android;

import android.content.Context;
import android.util.SparseArray;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AES128 {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final int KEY_ITERATIONS = 10000;

    /**
     * The password is turned into a key on every call, so each call pays for the full PBKDF2 run.
     * Text bytes use the platform default charset, which the decrypting side must share.
     */
    public static String encrypt(String key, String cleartext) throws Exception {
        byte[] rawKey = getRawKey(key.getBytes());
        byte[] result = encrypt(rawKey, cleartext.getBytes());
        return toHex(result);
    }
    public static String decrypt(String key, String encrypted) throws Exception {
        byte[] rawKey = getRawKey(key.getBytes());
        byte[] enc = toByte(encrypted);
        byte[] result = decrypt(rawKey, enc);
        return new String(result);
    }

    /**
     * Derives 128 bits with PBKDF2-HMAC-SHA1 over 10000 iterations, salted with Lspg.getSeed(), so
     * the same password always yields the same key.
     */
    private static byte[] getRawKey(byte[] seed) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        SecretKey skey = factory.generateSecret(
                new PBEKeySpec(new String(seed).toCharArray(), Lspg.getSeed(), KEY_ITERATIONS, 128));
        byte[] raw = skey.getEncoded();
        return raw;
    }

    public static String encrypt(Context context, int index, String cleartext) throws Exception {
        byte[] rawKey = getRawKey(context, index);
        byte[] result = encrypt(rawKey, cleartext.getBytes());
        return toHex(result);
    }
    public static String decrypt(Context context, int index, String encrypted) throws Exception {
        byte[] rawKey = getRawKey(context, index);
        byte[] enc = toByte(encrypted);
        byte[] result = decrypt(rawKey, enc);
        return new String(result);
    }
    /**
     * Turns the bytes from getRaw16ByteKey into a String using the platform default charset.
     */
    public static String generate16ByteKey(String rleftKey) throws Exception {
    	byte[] rawKey = getRaw16ByteKey(rleftKey);
    	return new String(rawKey);
    }

    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new GCMParameterSpec(TAG_BITS, iv));
        // The output is the 12-byte IV, then the ciphertext, then the 16-byte tag. getOutputSize
        // adds the tag, so a 5-byte cleartext gives 12 + 5 + 16 = 33 bytes, or 66 hex characters.
        byte[] encrypted = Arrays.copyOf(iv, IV_LENGTH + cipher.getOutputSize(clear.length));
        // Writes directly after the IV that copyOf placed at the front of the buffer.
        cipher.doFinal(clear, 0, clear.length, encrypted, IV_LENGTH);
        return encrypted;
    }

    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The IV is read back from the first 12 bytes. If the tag does not match, doFinal throws
        // instead of returning altered text.
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new GCMParameterSpec(TAG_BITS, encrypted, 0, IV_LENGTH));
        byte[] decrypted = cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
        return decrypted;
    }

    public static String toHex(String txt) {
        return toHex(txt.getBytes());
    }
    public static String fromHex(String hex) {
        return new String(toByte(hex));
    }

    public static byte[] toByte(String hexString) {
        // Two characters make one byte. An odd trailing character is ignored, and a non-hex pair
        // throws NumberFormatException.
        int len = hexString.length()/2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2),16).byteValue();
        return result;
    }

    public static String toHex(byte[] buf) {
        StringBuffer result = new StringBuffer(2*buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private final static String HEX = "0123456789ABCDEF";
    private static void appendHex(StringBuffer sb, byte b) {
        // Masking with 0x0f keeps negative bytes in range: -1 (0xFF) gives "FF". Digits are
        // uppercase.
        sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
    }

    private static final SparseArray<byte[]> cachedKeys = new SparseArray<byte[]>();
    /**
     * The lookup and the store are separate locked sections, so two threads that miss at once may
     * both call Lspg.gk, and the later put wins. The cached array is handed to every caller as is.
     */
    private static final byte[] getRawKey(Context context, int index) {
        synchronized (cachedKeys) {
            final byte[] result = cachedKeys.get(index);
            if (result != null) {
                return result;
            }
        }
        final byte[] result = Lspg.gk(context, index);
        synchronized (cachedKeys) {
            cachedKeys.put(index, result);
        }
        return result;
    }

    private static final HashMap<String, byte[]> cachedHashMap16ByteKey = new HashMap<String, byte[]>();
    /**
     * Uses the same two-step cache as the index keys, keyed by the string passed in.
     */
    private static final byte[] getRaw16ByteKey(String leftKey) {
        synchronized (cachedHashMap16ByteKey) {
            final byte[] result = cachedHashMap16ByteKey.get(leftKey);
            if (result != null) {
                return result;
            }
        }
        final byte[] result = Lspg.g16bk(leftKey);
        synchronized (cachedHashMap16ByteKey) {
            cachedHashMap16ByteKey.put(leftKey, result);
        }
        return result;
    }
}
