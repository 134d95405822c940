package com.linecorp.game.network.android.service;

import static com.linecorp.game.commons.android.LGEnsure.assertNotNull;
import static com.linecorp.game.commons.android.LGEnsure.notNull;
import static com.linecorp.game.commons.android.LGEnsure.optional;
import static com.linecorp.game.network.android.constant.Constants.DEFAULT_ASYNC_WAIT_TIMEOUT;
import static com.linecorp.game.network.android.constant.Constants.DEFAULT_CONNECTION_TIMEOUT;
import static com.linecorp.game.network.android.constant.Constants.DEFAULT_READ_TIMEOUT;
import static com.linecorp.game.network.android.constant.Constants.HTTP_OK;
import static com.linecorp.game.network.android.http.domain.ParsedResponse.NO_EXCEPTION;

import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.linecorp.game.network.android.http.HttpClient;
import com.linecorp.game.network.android.http.HttpResponseCacheHelper;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HasData;
import com.linecorp.game.network.android.http.domain.HttpResData;
import com.linecorp.game.network.android.http.domain.ParsedResponse;
import com.linecorp.game.network.android.http.domain.ResBase;
import com.linecorp.game.network.android.http.domain.Response;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * This class encapsulates HTTP requests to Server. This class is intentionally advised to be <code>singleton</code>.
 */
public class ServerCommunicator {

    private static final String TAG = ServerCommunicator.class.getName();

    final CacheManager cacheManager;

    private long connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;

    private long readTimeout = DEFAULT_READ_TIMEOUT;

    private long asyncWaitTimeout = DEFAULT_ASYNC_WAIT_TIMEOUT;

    @dagger.Module(
        injects = { ServerCommunicator.class },
        library = true,
        complete = false)
    public static class Module {
    }

    @Inject
    public ServerCommunicator(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    /**
     * Sets connection timeout for the http connection.
     * 
     * @param timeoutInMillis
     *            - in millis
     */
    public void setConnectionTimeout(long timeoutInMillis) {

        Log.d(TAG, "connectionTimeout:" + timeoutInMillis);

        if (timeoutInMillis > 0) {
            connectionTimeout = timeoutInMillis;
        }

        HttpClient.setConnectionTimeout(connectionTimeout, LGEnsure.assertNotNull(TimeUnit.MILLISECONDS));

        Log.d(TAG, "end");
    }

    /**
     * Sets read timeout for the http connection.
     * 
     * @param timeoutInMillis
     *            - in millis
     */
    public void setReadTimeout(long timeoutInMillis) {

        Log.d(TAG, "readTimeout:" + timeoutInMillis);

        if (timeoutInMillis > 0) {
            readTimeout = timeoutInMillis;
        }

        HttpClient.setReadTimeout(readTimeout, LGEnsure.assertNotNull(TimeUnit.MILLISECONDS));

        Log.d(TAG, "end");
    }

    /**
     * Set async wait timeout for the http connection.
     * 
     * @param timeoutInMillis
     *            - in millis
     */
    public void setAsyncWaitTimeout(long timeoutInMillis) {

        Log.d(TAG, "asyncWaitTimeout:" + timeoutInMillis);

        if (timeoutInMillis > 0) {
            asyncWaitTimeout = timeoutInMillis;
        }

        HttpClient.setAsyncWaitTimeout(asyncWaitTimeout, LGEnsure.assertNotNull(TimeUnit.MILLISECONDS));

        Log.d(TAG, "end");
    }

    /**
     * Sends HTTP GET request asynchronously. The result is passed to the recv(Response) of the ResultListener.
     * 
     * @param useCache
     *            - if you want to use cache for this request, should be true
     * @param host
     *            - host part
     * @param path
     *            - path part
     * @param queryParams
     *            - query part
     * @param reqHeaderParams
     *            - A map contains a set of HTTP header fields.
     * @param listener
     *            - Implement this interface to receive HTTP result data.
     * @return the Response of the request.
     */
    public Response sendRequestAsyncGet(boolean useCache, String host, String path,
            Map<String, String> queryParams, Map<String, String> reqHeaderParams,
            ResultListener listener) {

        return HttpClient.aSyncGet(useCache, host, path, queryParams, reqHeaderParams, listener,
                cacheManager);
    }

    /**
     * Sends HTTP POST request asynchronously. The result is passed to the recv(Response) of the ResultListener.
     * 
     * @param useCache
     *            - if you want to use cache for this request, should be true
     * @param host
     *            - host part
     * @param path
     *            - path part
     * @param queryParams
     *            - query part. See sendRequestAsyncGet
     * @param reqHeaderParams
     *            - See sendRequestAsyncGet
     * @param reqBody
     *            - HTTP request body.
     * @param listener
     *            - Implement this interface to receive HTTP result data.
     * @return the Response of the request.
     */
    public Response sendRequestAsyncPost(boolean useCache, String host, String path,
            Map<String, String> queryParams, Map<String, String> reqHeaderParams, String reqBody,
            ResultListener listener) {
        return HttpClient.aSyncPost(useCache, host, path, queryParams, reqHeaderParams, reqBody, listener,
                cacheManager);
    }

    public static <T> void httpNotOk(Long txid, String logTag, Optional<T> what,
            Predicate<ParsedResponse<T>> onResp, Response response) {

        HttpResData httpResData = response.httpResData();

        long code = response.code();
        Exception e = response.e();

        Optional<T> what_ = assertNotNull(what);

        // Concatenate HTTP response body and exception.
        String errorMessageOrBody = null;
        Optional<Exception> optE = null;

        if (httpResData == null) {

            if (e != null) {

                String es = assertNotNull(e.toString());

                // No response data; report the exception.
                ParsedResponse<T> errOnP = ParsedResponse.create(txid, what_, code, es, Optional.of(e));

                onResp.apply(errOnP);
                return;

            } else {

                String s = "";
                ParsedResponse<T> errOnP = ParsedResponse.create(txid, what_, code, s, NO_EXCEPTION);

                onResp.apply(errOnP);
                return;
            }
        }

        // If not null, this server returns a message along with the codes.
        String resBody = notNull(httpResData.body(), "null body");

        if (e != null) {

            optE = Optional.of(e);
            Log.d(logTag, "HTTP_NOT_OK, received e:" + e.toString());

            errorMessageOrBody = resBody + "\n" + e;

        } else {

            errorMessageOrBody = resBody;
            optE = NO_EXCEPTION;
        }

        ParsedResponse<T> errOnP = ParsedResponse.create(txid, what_, code, errorMessageOrBody, optE);

        onResp.apply(errOnP);
        return;
    }

    /**
     * Create a ResultListener that handles HTTP status API.
     * 
     * @param TAG
     *            - logging tag
     * @param emptyDataErrorCode
     *            - a client side error code<br>
     *            Pass 536870911 on the server API that is expected to return empty data. i.e. status = 0, but data null.
     * @param txid
     *            - (*) use the same value as you set to HTTP request.
     * @param what
     *            - (*) an arbitrary data you associated with the value of this callback parameter ParsedResponse.what().
     * @param parsedDataT
     *            - (*) token type that's needed to parse json text
     * @param gson
     *            - (*) GSON instance
     * @param onResp
     *            - (*) this callback takes a parsed data, which represents server result
     * @param setCache
     *            - true if you want to set a http response to cache tier.
     * @return the listener handling the response.
     */
    public static <T, R extends ResBase & HasData<T>> ResultListener makeListener(String TAG, long emptyDataErrorCode,
            String txid, Optional<T> what, TypeToken<R> parsedDataT, Gson gson, boolean setCache,
            Predicate<ParsedResponse<T>> onResp) {

        ResultListener handlingObject = new ResultListener() {

            public boolean recv(Response response) {

                String TAG_ = assertNotNull(TAG);

                // MUST check this param passed from caller.
                Optional<T> what_ = assertNotNull(what);
                long code = response.code();
                HttpResData httpResData = response.httpResData();

                LGEnsure.logParams(TAG_, "recv", "txid", txid, "code", code, "setCache:", setCache);

                if (HTTP_OK.longValue() != code) {

                    Log.d(TAG, "Execute httpNotOk.");
                    httpNotOk(code, TAG_, what_, onResp, response);

                    return false;
                }

                //
                // Below block is executed if HTTP_OK received.
                // Assume package for error codes and parsed data.

                if (httpResData == null) {

                    Log.e(TAG_, "HTTP_OK, but received httpResData null.");
                    ParsedResponse<T> errorOnP = ParsedResponse.create(code, what_, emptyDataErrorCode,
                            "Received an empty response data.", NO_EXCEPTION);

                    onResp.apply(errorOnP);
                    return false;
                }

                if (httpResData.body() == null) {

                    Log.e(TAG_, "HTTP_OK, but received httpResData.getResBody is null.");
                    ParsedResponse<T> errorOnP = ParsedResponse.create(code, what_, emptyDataErrorCode,
                            "Received an empty response data body.", NO_EXCEPTION);

                    onResp.apply(errorOnP);

                    return false;
                }

                Type tp = parsedDataT.getType();
                ResBase parsedData;
                try {
                    parsedData = gson.fromJson(httpResData.body(), tp);
                } catch (JsonParseException ex) {
                    Log.e(TAG_, "HTTP_OK, but failed to parse the response data body.");
                    ParsedResponse<T> errorOnP = ParsedResponse.create(code, what_, emptyDataErrorCode,
                            "Failed to parse the response data body.", Optional.<Exception>of(ex));

                    onResp.apply(errorOnP);
                    return false;
                }

                if (parsedData == null) {

                    Log.e(TAG_, "HTTP_OK, but parsed response data is null.");
                    ParsedResponse<T> errorOnP = ParsedResponse.create(code, what_, emptyDataErrorCode,
                            "Received an empty response data body.", NO_EXCEPTION);

                    onResp.apply(errorOnP);
                    return false;
                }

                if (!txid.equals(parsedData.getTxid())) {

                    Log.e(TAG_, "txid do NOT match. txid:" + txid + ", remote txid:"
                            + parsedData.getTxid());
                    // ok, just warning. you can continue.
                }

                // Proceed with error status code thrown by the server.
                if (parsedData.getStatusCode() != 0) {

                    Log.d(TAG_, "server error. status code:" + parsedData.getStatusCode());

                    ParsedResponse<T> errPdata = ParsedResponse.create(code, what_, parsedData.getStatusCode(),
                            parsedData.getStatusMessage(), NO_EXCEPTION);

                    onResp.apply(errPdata);
                    return false;
                }

                // Else, status==0, proceed to parse data.

                @SuppressWarnings("unchecked")
                HasData<T> parsedData_ = (HasData<T>) parsedData;

                //
                // Below code assumed status==0, good response.
                if (parsedData_.getData() == null) {

                    Log.d(TAG_, "parsed data null.");

                    // 536870911 means empty data is accepted.
                    if (emptyDataErrorCode == 536870911L) {

                        Log.d(TAG_, "success. txid:" + txid);
                        ParsedResponse<T> pData_ = ParsedResponse.create(code, what_, parsedData.getStatusCode(),
                                parsedData.getStatusMessage(), NO_EXCEPTION);

                        onResp.apply(pData_);

                        // Now caching is allowed.
                        return setCache;

                    } else {

                        ParsedResponse<T> errPdata = ParsedResponse.create(code, what_, emptyDataErrorCode,
                                "Parsed data received empty.", NO_EXCEPTION);
                        onResp.apply(errPdata);
                        return false;
                    }
                }

                Log.d(TAG_, "success. txid:" + txid);
                ParsedResponse<T> pData_ = ParsedResponse.create(code, optional(parsedData_.getData()),
                        parsedData.getStatusCode(), parsedData.getStatusMessage(), NO_EXCEPTION);

                onResp.apply(pData_);

                // Now caching is allowed.
                return setCache;
            }
        };

        return handlingObject;
    }

    /**
     * Unpack data from raw http response.
     * 
     * @param TAG
     *            - logging tag
     * @param emptyDataErrorCode
     *            - a client side error code<br>
     *            Pass 536870911 on the server API that is expected to return empty data. i.e. status = 0, but data null.
     * @param txid
     *            - (*) use the same value as you set to HTTP request.
     * @param what
     *            - (*) an arbitrary data you associated with the value of this callback parameter ParsedResponse.what().
     * @param parsedDataT
     *            - (*) token type that's needed to parse json text
     * @param gson
     *            - (*) GSON instance
     * @param onResp
     *            - (*) this callback takes a parsed data, which represents server result
     * @return the listener handling the cached response.
     */
    public static <T, R extends ResBase & HasData<T>> ResultListener parsingCachedResponse(String TAG,
            long emptyDataErrorCode, String txid, Optional<T> what, TypeToken<R> parsedDataT, Gson gson,
            Predicate<ParsedResponse<T>> onResp) {

        ResultListener handlingObject = new ResultListener() {

            public boolean recv(Response response) {

                String TAG_ = assertNotNull(TAG);

                // MUST check this param passed from caller.
                Optional<T> what_ = assertNotNull(what);
                long code = response.code();
                HttpResData httpResData = response.httpResData();

                LGEnsure.logParams(TAG_, "recv", "txid", txid, "code", code);

                if (HTTP_OK.longValue() != code) {

                    Log.d(TAG, "Execute httpNotOk.");
                    httpNotOk(code, TAG_, what_, onResp, response);

                    return false;
                }

                //
                // Below block is executed if HTTP_OK received.
                // Assume package for error codes and parsed data.

                if (httpResData == null) {

                    Log.e(TAG_, "HTTP_OK, but received httpResData null.");
                    ParsedResponse<T> errorOnP = ParsedResponse.create(code, what_, emptyDataErrorCode,
                            "Received an empty response data.", NO_EXCEPTION);

                    onResp.apply(errorOnP);
                    return false;
                }

                if (httpResData.body() == null) {

                    Log.e(TAG_, "HTTP_OK, but received httpResData.getResBody is null.");
                    ParsedResponse<T> errorOnP = ParsedResponse.create(code, what_, emptyDataErrorCode,
                            "Received an empty response data body.", NO_EXCEPTION);

                    onResp.apply(errorOnP);

                    return false;
                }

                Type tp = parsedDataT.getType();
                ResBase parsedData = gson.fromJson(httpResData.body(), tp);

                if (!txid.equals(parsedData.getTxid())) {

                    Log.e(TAG_, "txid do NOT match. txid:" + txid + ", remote txid:"
                            + parsedData.getTxid());
                    // ok, just warning. you can continue.
                }

                // Proceed with error status code thrown by the server.
                if (parsedData.getStatusCode() != 0) {

                    Log.d(TAG_, "server error. status code:" + parsedData.getStatusCode());

                    ParsedResponse<T> errPdata = ParsedResponse.create(code, what_, parsedData.getStatusCode(),
                            parsedData.getStatusMessage(), NO_EXCEPTION);

                    onResp.apply(errPdata);
                    return false;
                }

                // Else, status==0, proceed to parse data.

                @SuppressWarnings("unchecked")
                HasData<T> parsedData_ = (HasData<T>) parsedData;

                //
                // Below code assumed status==0, good response.
                if (parsedData_.getData() == null) {

                    Log.d(TAG_, "parsed data null.");

                    // 536870911 means empty data is accepted.
                    if (emptyDataErrorCode == 536870911L) {

                        Log.d(TAG_, "success. txid:" + txid);
                        ParsedResponse<T> pData_ = ParsedResponse.create(code, what_, parsedData.getStatusCode(),
                                parsedData.getStatusMessage(), NO_EXCEPTION);

                        onResp.apply(pData_);
                        return false;

                    } else {

                        ParsedResponse<T> errPdata = ParsedResponse.create(code, what_, emptyDataErrorCode,
                                "Parsed data received empty.", NO_EXCEPTION);
                        onResp.apply(errPdata);
                        return false;
                    }
                }

                Log.d(TAG_, "success. txid:" + txid);
                ParsedResponse<T> pData_ = ParsedResponse.create(code, optional(parsedData_.getData()),
                        parsedData.getStatusCode(), parsedData.getStatusMessage(), NO_EXCEPTION);

                onResp.apply(pData_);
                return false;
            }
        };

        return handlingObject;
    }

    /**
     * Returns a cached HTTP data that matches an arbitrary data passed as arguments.
     * 
     * @param host
     *            - use same value as you set to HTTP request.
     * @param queryParams
     *            - use same value as you set to HTTP request.
     * @param path
     *            - use same value as you set to HTTP request.
     * @return the cached Response.
     */
    public Response getCachedDataWithKeyParams(String host, Map<String, String> queryParams, String path) {

        Log.d(TAG, "getCacheDataWithKeyParams");

        String key = getCachedResponseKey(host, queryParams, path);

        return getCachedDataWithKey(key);

    }

    private String getCachedResponseKey(String host, Map<String, String> queryParams, String path) {

        String key = HttpClient.makeCacheKey(host, queryParams, path);
        return key;
    }

    private Response getCachedDataWithKey(String key) {

        // Retrieve response from cache.
        Response response;

        Log.d(TAG, "getCacheDataWithKey. key:" + key);

        HttpResponseCacheHelper re = new HttpResponseCacheHelper(cacheManager);
        response = re.getCachedResponse(key);

        return response;
    }
}
