package jp.quatenex.common.android.notice.util.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.quatenex.common.android.notice.util.codec.ByteUtils;

public class MessageDigestUtils {

    /**
     * Message Digest(MD5 Encoder.)
     * @param str source string
     * @return hex encoded MD5 hash
     * @throws NullPointerException
     */
    public static String getMD5Hash(String str) throws NullPointerException {
        return getHashInternal("MD5", str.getBytes(), null, false);
    }

    /**
     * @param algorithm digest algorithm name
     * @param source source bytes
     * @param secretKey bytes appended after the source, may be null
     * @return hex encoded hash, or empty string if the algorithm is unavailable
     */
    private static String getHashInternal(final String algorithm, final byte[] source, final byte[] secretKey, boolean isUpdate) {
        if (source == null) {
            throw new NullPointerException("str is null");
        }

        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance(algorithm);
            if (isUpdate) {
                messageDigest.update(source);
            }
            if(secretKey != null) {
                messageDigest.update(secretKey);
            }
            byte[] hashBytes = isUpdate ? messageDigest.digest() : messageDigest.digest(source);
            return ByteUtils.bytesToHex(hashBytes);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
