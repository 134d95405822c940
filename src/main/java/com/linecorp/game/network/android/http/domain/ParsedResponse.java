/*
 * The immutable result a caller gets for one request: the http code, the status code and message,
 * and the data and exception as Guava Optionals instead of nulls. The constructor is private, so
 * instances come only from create, and every field is final with a plain getter.
 */
package com.linecorp.game.network.android.http.domain;

import com.google.common.base.Optional;

/**
 * <p>A server answer as the caller sees it: the http code, the parsed data, the server's status code and message,
 * and the exception that ended the request, if any.</p>
 */
public final class ParsedResponse<T> {
    /**
     * A shared absent value to pass as the e argument of create when the request ended without an
     * exception.
     */
    public static final Optional<Exception> NO_EXCEPTION = Optional.absent();

    private final Long httpCode;
    private final Optional<T> data;
    private final Long statusCode;
    private final String statusMessage;
    private final Optional<Exception> e;

    private ParsedResponse(Long httpCode, Optional<T> data, Long statusCode, String statusMessage,
                           Optional<Exception> e) {
        this.httpCode = httpCode;
        this.data = data;
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.e = e;
    }

    /**
     * klass is not used at run time; it only fixes T for the compiler. For example,
     * noData(Foo.class) gives an absent Optional<Foo> to pass to create.
     */
    public static <T> Optional<T> noData(Class<T> klass) {
        return Optional.absent();
    }

    public static <T> ParsedResponse<T> create(Long httpCode, Optional<T> data, Long statusCode, String statusMessage,
                                               Optional<Exception> e) {
        return new ParsedResponse<T>(httpCode, data, statusCode, statusMessage, e);
    }

    public Long httpCode() {
        return httpCode;
    }

    public Optional<T> data() {
        return data;
    }

    public Long statusCode() {
        return statusCode;
    }

    public String statusMessage() {
        return statusMessage;
    }

    public Optional<Exception> e() {
        return e;
    }

    @Override
    public String toString() {
        // The Optionals print through their own toString, and the data's toString is placed in the
        // text as well.
        return "ParsedResponse{httpCode=" + httpCode + ", data=" + data + ", statusCode=" + statusCode
            + ", statusMessage=" + statusMessage + ", e=" + e + "}";
    }
}
