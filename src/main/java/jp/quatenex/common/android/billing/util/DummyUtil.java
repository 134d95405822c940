package jp.quatenex.common.android.billing.util;

/**
 * Builds a test order id by appending the current time in milliseconds to a fixed prefix.
 */
public class DummyUtil {
    private static String orderIdPrefix = "NhnTestOrder";
    
    public static String makeTestOrderId() {
        return orderIdPrefix + System.currentTimeMillis();
    }
}
