/*
 * Turns bytes into lowercase hex, two digits per byte, high nibble first. Masking after the shift
 * keeps negative bytes right, so -1 becomes "ff".
 */
package jp.quatenex.common.android.notice.util.codec;

public final class ByteUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private ByteUtils() {
    }

    public static String bytesToHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }
}
