/*
 * Checked exception for a web UI event handler that cannot be built; the second constructor keeps
 * the underlying error as its cause.
 */
package com.linecorp.pion.promotion.internal.exception;

public class WebUIEventProxyCreationFailException extends Exception {
    public WebUIEventProxyCreationFailException(String message) {
        super(message);
    }

    public WebUIEventProxyCreationFailException(String message, Throwable cause) {
        super(message, cause);
    }
}
