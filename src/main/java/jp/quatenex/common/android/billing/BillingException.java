/*
 * Unchecked exception that carries a BillingError with its step and status codes, so callers can
 * read structured failure details from what they catch.
 */
package jp.quatenex.common.android.billing;

/**
 * 예외처리시 에러 정보를 담기위해 사용 <br>
 * BillingError의 errorCode 및 statusCode 를 참조
 */
public class BillingException extends RuntimeException {
    private static final long serialVersionUID = -2829587964540246895L;

    /**
     * Stays null when the no-argument or cause-only constructor is used, so getError can return
     * null.
     */
    private BillingError error;

    public BillingException() {
    }

    public BillingException(Throwable e) {
        super(e);
    }

    public BillingException(BillingError error) {
        this.error = error;
    }

    public BillingException(BillingError error, Throwable e) {
        // The error must be non-null, because its statusMessage becomes the exception message.
        super(error.statusMessage, e);
        this.error = error;
    }

    public BillingException(int step, int status, String message) {
        super(message);
        this.error = new BillingError(step, status, message);
    }

    public BillingError getError() {
        return error;
    }

    public void setError(BillingError error) {
        this.error = error;
    }
}
