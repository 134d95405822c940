/*
 * Stand-in for the LINE SDK's LineLoginFuture: the result of one sign-in, complete when made.
 */
package jp.line.android.sdk.login;

import jp.line.android.sdk.model.AccessToken;

public class LineLoginFuture {
    public enum ProgressOfLogin { SUCCESS, CANCELED, FAILED }

    private final ProgressOfLogin progress;
    private final AccessToken accessToken;
    private final Throwable cause;

    LineLoginFuture(ProgressOfLogin progress, AccessToken accessToken, Throwable cause) {
        this.progress = progress;
        this.accessToken = accessToken;
        this.cause = cause;
    }

    public ProgressOfLogin getProgress() {
        return progress;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public Throwable getCause() {
        return cause;
    }

    /**
     * Calls the listener at once, on this thread, as each future here is built finished, unlike
     * the SDK's.
     */
    public LineLoginFuture addFutureListener(LineLoginFutureListener listener) {
        listener.loginComplete(this);
        return this;
    }

    @Override
    public String toString() {
        return "LineLoginFuture[" + progress + "]";
    }
}
