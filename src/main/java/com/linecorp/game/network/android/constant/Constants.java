package com.linecorp.game.network.android.constant;

import com.linecorp.game.network.android.http.domain.Response;

/**
 * <p>Timeouts, codes and fixed responses of the http layer.</p>
 */
public class Constants {
    public static final long DEFAULT_CONNECTION_TIMEOUT = 10000L;
    public static final long DEFAULT_READ_TIMEOUT = 10000L;
    public static final long DEFAULT_ASYNC_WAIT_TIMEOUT = 3000L;

    public static final Long HTTP_OK = 200L;

    /** the request could not be made or failed on this side */
    public static final long ERROR_CLIENT_INTERNAL = 6001L;
    /** nothing is cached under the key */
    public static final long ERROR_EMPTY_CACHE = 6002L;
    /** no answer within the async wait time: it comes later through the listener */
    public static final long ERROR_ASYNC_WAIT_TIMEOUT = 6003L;

    public static final Response error_client_response = Response.create("", null, ERROR_CLIENT_INTERNAL, null);
    public static final Response empty_cache_response = Response.create("", null, ERROR_EMPTY_CACHE, null);
    public static final Response http_timeout_response = Response.create("", null, ERROR_ASYNC_WAIT_TIMEOUT, null);

    private Constants() {}
}
