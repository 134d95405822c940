/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters, or an
 * empty string if no MD5 provider exists.
 */
package com.linecorp.pion.promotion.internal.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Encoder {
    public static String getHashMd5(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");

            digest.update(data.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0x100 | (0xFF & messageDigest[i])).substring(1));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }
    private Encoder() {}

}
