/*
 * Stand-in for the LINE SDK's failed sign-in.
 */
package jp.line.android.sdk.exception;

public class LineSdkLoginException extends Exception {
    public final LineSdkLoginError error;

    public LineSdkLoginException(LineSdkLoginError error) {
        super(String.valueOf(error));
        this.error = error;
    }
}
