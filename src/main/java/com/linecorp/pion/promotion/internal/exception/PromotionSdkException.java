/*
 * Base unchecked exception for the SDK, carrying a caller-supplied message and a nullable Integer
 * code. `getMessage` returns the stored message instead of the one RuntimeException would hold.
 */
package com.linecorp.pion.promotion.internal.exception;

public abstract class PromotionSdkException extends RuntimeException {
    private static final long serialVersionUID = 2449436339889746291L;

    private final String message;
    @Override
    public String getMessage() {
        return message;
    }

    private final Integer code;
    public Integer getCode() {
        return code;
    }

    public PromotionSdkException(String message, Integer code) {
        this.message = message;
        this.code = code;
    }

    public PromotionSdkException(String message, Integer code, Throwable cause) {
        // With only a cause, RuntimeException would use `cause.toString()` as its message; the
        // override above returns the given message instead.
        super(cause);
        this.message = message;
        this.code = code;
    }
}
