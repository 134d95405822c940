package jp.quatenex.common.android.billing;

public class BillingException extends RuntimeException {
	private static final long serialVersionUID = -2829587964540246895L;
	private BillingError error;
	
	public BillingException() {
		super();
	}
	public BillingException(Throwable e) {
		super(e);
	}

	public BillingException(BillingError error) {
		super();
		this.error = error;
	}

	public BillingException(BillingError error, Throwable e) {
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
