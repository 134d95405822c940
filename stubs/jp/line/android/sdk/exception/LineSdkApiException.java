/*
 * Stand-in for the LINE SDK's failed API call.
 */
package jp.line.android.sdk.exception;

public class LineSdkApiException extends Exception {
    public final LineSdkApiError apiError;
    public final int httpStatusCode;
    public final LineSdkApiServerError serverError;

    public LineSdkApiException(LineSdkApiError apiError, int httpStatusCode, LineSdkApiServerError serverError) {
        super(apiError + (serverError != null ? ": " + serverError.statusMessage : ""));
        this.apiError = apiError;
        this.httpStatusCode = httpStatusCode;
        this.serverError = serverError;
    }

    /** the LINE server answers 401 with an error body to an expired token */
    public boolean isAccessTokenExpired() {
        return httpStatusCode == 401 && serverError != null;
    }
}
