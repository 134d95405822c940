/*
 * Stand-in for the LINE SDK's ApiRequestFuture: the result of one API call, complete when made.
 */
package jp.line.android.sdk.api;

public class ApiRequestFuture<T> {
    private final FutureStatus status;
    private final T responseObject;
    private final Throwable cause;

    ApiRequestFuture(FutureStatus status, T responseObject, Throwable cause) {
        this.status = status;
        this.responseObject = responseObject;
        this.cause = cause;
    }

    /**
     * Here every future is built finished, so this is true; the SDK's start PROCESSING.
     */
    public boolean isDone() {
        return status != FutureStatus.PROCESSING;
    }

    public FutureStatus getStatus() {
        return status;
    }

    public T getResponseObject() {
        return responseObject;
    }

    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return "ApiRequestFuture[" + status + ", " + (cause != null ? cause : responseObject) + "]";
    }
}
