/*
 * Singleton AES-256-CBC helper whose key and IV come from EVP_BytesToKey over SHA-1, with five
 * hashing rounds and the salt from Lspg.getSeed(). getInstance creates the instance, whose
 * constructor fills the static cipher and digest; if either could not be made, getInstance returns
 * null. The four encrypt and decrypt methods derive key and IV afresh on each call, from
 * Lspg.getKey() or a caller key, then init and run the one shared Cipher. They are synchronized on
 * the instance because that Cipher holds state between init and doFinal. Failures are logged and
 * returned as null.
 */
package com.linecorp.game.commons.android;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256 {
    private final static String TAG = AES256.class.getName();
    private final static int KEY_SIZE = 32; // 256bit
    private final static int ROUND = 5;
    private static final Object sInstanceLock = new Object();

    private AES256() {
        try {
            m_aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            m_digest = MessageDigest.getInstance("SHA1");
        } catch (Exception ex) {
            Log.e(TAG, "Exception happens:" + ex);
            m_aesCipher = null;
            m_digest = null;
        }
    }

    private static AES256 mInstance = null;
    /**
     * These are static, set by the constructor and shared through the singleton. Null means the
     * provider lacked the algorithm.
     */
    private static Cipher m_aesCipher = null;
    private static MessageDigest m_digest = null;

    public static AES256 getInstance() {
        synchronized (sInstanceLock) {
            if (null == mInstance) {
                mInstance = new AES256();
            }
            // Dropping the instance here means a failed setup is retried with a new construction
            // on the next call, and callers get null in the meantime.
            if (null == m_aesCipher || null == m_digest) {
                mInstance = null;
            }
            return mInstance;
        }
    }

    public synchronized byte[] decrypt(final byte[] inData) {
        try {
            // The same password and salt always give the same key and IV. Equal plaintexts
            // therefore encrypt to equal ciphertexts, and the other side can rebuild key and IV
            // without storing them.
            byte[][] kiv = EVP_BytesToKey(KEY_SIZE, m_aesCipher.getBlockSize(), m_digest, Lspg.getSeed(), Lspg.getKey().getBytes(), ROUND);
            SecretKeySpec aesKey = new SecretKeySpec(kiv[KEY_INDEX], "AES");
            IvParameterSpec aesIv = new IvParameterSpec(kiv[IV_INDEX]);
            m_aesCipher.init(Cipher.DECRYPT_MODE, aesKey, aesIv);
            return m_aesCipher.doFinal(inData);
        } catch (Exception ex) {
            Log.e(TAG, "Exception happens:" + ex);
            return null;
        }
    }

    public synchronized byte[] decrypt(final byte[] key, final byte[] inData) {
        try {
            byte[][] kiv = EVP_BytesToKey(KEY_SIZE, m_aesCipher.getBlockSize(), m_digest, Lspg.getSeed(), key, ROUND);
            SecretKeySpec aesKey = new SecretKeySpec(kiv[KEY_INDEX], "AES");
            IvParameterSpec aesIv = new IvParameterSpec(kiv[IV_INDEX]);
            m_aesCipher.init(Cipher.DECRYPT_MODE, aesKey, aesIv);
            return m_aesCipher.doFinal(inData);
        } catch (Exception ex) {
            Log.e(TAG, "Exception happens:" + ex);
            return null;
        }
    }

    public synchronized byte[] encrypt(final byte[] inData) {
        try {
            byte[][] kiv = EVP_BytesToKey(KEY_SIZE, m_aesCipher.getBlockSize(), m_digest, Lspg.getSeed(), Lspg.getKey().getBytes(), ROUND);
            SecretKeySpec aesKey = new SecretKeySpec(kiv[KEY_INDEX], "AES");
            IvParameterSpec aesIv = new IvParameterSpec(kiv[IV_INDEX]);
            m_aesCipher.init(Cipher.ENCRYPT_MODE, aesKey, aesIv);
            return m_aesCipher.doFinal(inData);
        } catch (Exception ex) {
            Log.e(TAG, "Exception happens:" + ex);
            return null;
        }
    }

    public synchronized byte[] encrypt(final byte[] key, final byte[] inData) {
        try {
            byte[][] kiv = EVP_BytesToKey(KEY_SIZE, m_aesCipher.getBlockSize(), m_digest, Lspg.getSeed(), key, ROUND);
            SecretKeySpec aesKey = new SecretKeySpec(kiv[KEY_INDEX], "AES");
            IvParameterSpec aesIv = new IvParameterSpec(kiv[IV_INDEX]);
            m_aesCipher.init(Cipher.ENCRYPT_MODE, aesKey, aesIv);
            return m_aesCipher.doFinal(inData);
        } catch (Exception ex) {
            Log.e(TAG, "Exception happens:" + ex);
            return null;
        }
    }

    private static final int KEY_INDEX = 0;
    private static final int IV_INDEX = 1;
    /**
     * Fills the key, then the IV, from chained digests. Each round hashes the previous digest
     * (after the first round), the data and the first 8 salt bytes, then rehashes the result
     * count-1 more times. With SHA-1 (20 bytes), a 32-byte key and a 16-byte IV: round one gives
     * key bytes 0-19, round two gives key bytes 20-31 and IV bytes 0-7, and round three gives IV
     * bytes 8-15.
     */
    public static byte[][] EVP_BytesToKey(int key_len, int iv_len, MessageDigest md, byte[] salt, byte[] data, int count) {
        byte[][] both = new byte[2][];
        byte[] key = new byte[key_len];
        byte[] iv = new byte[iv_len];
        both[KEY_INDEX] = key;
        both[IV_INDEX] = iv;

        byte[] md_buf = null;
        int nkey = key_len;
        int niv = iv_len;
        int i = 0;
        // With null data no hashing happens, and both arrays come back unfilled.
        if (data == null) {
            return both;
        }
        int addmd = 0;
        for (;;) {
            md.reset();
            if (addmd++ > 0) {
                md.update(md_buf);
            }
            md.update(data);

            if (null != salt) {
                // Reads exactly 8 bytes, so a non-null salt must be at least that long.
                md.update(salt, 0, 8);
            }
            md_buf = md.digest();

            for (i = 1; i < count; i++) {
                md.reset();
                md.update(md_buf);
                md_buf = md.digest();
            }
            i = 0;
            if (nkey > 0) {
                for (;;) {
                    if (nkey == 0)
                        break;
                    if (i == md_buf.length)
                        break;
                    key[key_len - nkey] = md_buf[i];
                    nkey--;
                    i++;
                }
            }
            // Only the bytes of this digest that the key did not take go to the IV.
            if (niv > 0 && i != md_buf.length) {
                for (;;) {
                    if (niv == 0)
                        break;
                    if (i == md_buf.length)
                        break;
                    iv[iv_len - niv] = md_buf[i];
                    niv--;
                    i++;
                }
            }
            if ((nkey == 0) && (niv == 0)) {
                break;
            }
        }
        // Clears the last digest so it does not stay in memory after the call.
        for (i = 0; i < md_buf.length; i++) {
            md_buf[i] = 0;
        }
        return both;
    }
}
