/*
 * Stand-in for Google Play in-app billing v3 (the IabException of Google's IAB helper, as forked into
 * jp.quatenex.common.android.billing.google.iab3).
 */
package jp.quatenex.common.android.billing.google.iab3;

public class IabException extends Exception {
    public IabException(String message) {
        super(message);
    }
}
