/*
 * Builds request URLs for the present API and hands each request to an injected
 * ServerCommunicator, which delivers results to a ResultListener; its return value is passed
 * through LGEnsure.optional to form the returned Optional. The base URL starts empty, so
 * setServerInfo must be called with a non-empty URL first. Until then every request method reports
 * an invalid-parameter response to the listener and returns absent. The three GET calls can later
 * read stored responses through getResponseFromCache, which rebuilds the same URLs as the request
 * methods.
 */
package com.linecorp.game.present.android.service;

import android.text.TextUtils;

import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.google.common.base.Optional;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;
import com.linecorp.game.present.android.constant.PresentConstants;

import javax.inject.Inject;

public class Server {
    private static final String TAG = Server.class.getCanonicalName();
    private final ServerCommunicator network;

    /**
     * Empty until setServerInfo runs; a null value passed there would make the length checks
     * throw.
     */
    private String serverUrl = "";

    /**
     * Names the three GET calls whose responses getResponseFromCache can look up.
     */
    public static enum PresentCachedApiType {
        getPendingCount, getPendingList, getPresentMetaData
    };

    @Inject
    Server(ServerCommunicator network) {
        // Applies the default timeout, which setServerInfo may later replace.
        network.setConnectionTimeout(PresentConstants.DEFAULT_SERVER_TIMEOUT);
        this.network = network;
    }

    /**
     * Replaces the base URL and both timeouts on the communicator, so the new values apply to
     * every later request.
     */
    public void setServerInfo(String serverUrl, int connectionTimeout, int asyncWaitTimeout) {
        this.serverUrl = serverUrl;
        network.setConnectionTimeout(connectionTimeout);
        network.setAsyncWaitTimeout(asyncWaitTimeout);
    }

    /**
     * Reports an 'invalid parameter' response to the listener and returns an absent result.
     */
    private Optional<Response> invalidParameterResponse(String requestId, ResultListener listener) {
        // The listener is called directly on the caller's thread, so the caller gets both this
        // callback and an absent result.
        listener.recv(Response.create(requestId, null, PresentConstants.ERROR_INVALID_PARAMETER, null));
        return Optional.absent();
    }

    /**
     * Sends a present.
     */
    public Optional<Response> sendPresent(boolean useCache, String requestId, HttpReqParams httpReqParams,
            ResultListener listener) {

        LGEnsure.logParams(TAG, "sendPresent", "httpReqParams.getHeaders()", httpReqParams.getHeaders(),
                "httpReqParams.getEntity()", httpReqParams.getEntity(), "serverUrl", serverUrl, "listener", listener);

        // Only the empty string is rejected; any other text, even without a scheme, goes on to the
        // network layer.
        if (serverUrl.length() == 0)
            return invalidParameterResponse(requestId, listener);

        // For a base of 'base' and an apiPath entry of 'p', the URL is 'base/p'.
        String url = serverUrl + "/" + PresentConstants.apiPath.get("sendPresent");

        // Sent as POST with the params, headers and entity from httpReqParams; the listener
        // receives the result.
        return LGEnsure.optional(network
                .sendRequestAsyncPost(useCache, url, requestId, httpReqParams.getParams(),
                        httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
    }

    /**
     * Accepts a present.
     */
    public Optional<Response> acceptPresent(boolean useCache, String requestId, HttpReqParams httpReqParams,
            ResultListener listener) {

        LGEnsure.logParams(TAG, "sendPresent", "httpReqParams.getHeaders()", httpReqParams.getHeaders(),
                "httpReqParams.getEntity()", httpReqParams.getEntity(), "serverUrl", serverUrl, "listener", listener);

        if (serverUrl.length() == 0)
            return invalidParameterResponse(requestId, listener);

        // Same flow as sendPresent, but with the acceptPresent path.
        String url = serverUrl + "/" + PresentConstants.apiPath.get("acceptPresent");

        return LGEnsure.optional(network
                .sendRequestAsyncPost(useCache, url, requestId, httpReqParams.getParams(),
                        httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
    }

    /**
     * get count of data waiting to be received by user
     */
    public Optional<Response> getPendingCount(boolean useCache, String requestId, HttpReqParams httpReqParams,
            ResultListener listener) {

        LGEnsure.logParams(TAG, "sendPresent", "httpReqParams.getHeaders()", httpReqParams.getHeaders(),
                "httpReqParams.getEntity()", httpReqParams.getEntity(), "serverUrl", serverUrl, "listener", listener);

        if (serverUrl.length() == 0)
            return invalidParameterResponse(requestId, listener);

        String url = serverUrl + "/" + PresentConstants.apiPath.get("getPendingCount");
        // A GET carries only params and headers; the entity is logged above but not sent.
        return LGEnsure.optional(network
                .sendRequestAsyncGet(useCache, url, requestId, httpReqParams.getParams(),
                        httpReqParams.getHeaders(), listener));
    }

    /**
     * get list of data waiting to be received by user
     */
    public Optional<Response> getPendingList(boolean useCache, String requestId, HttpReqParams httpReqParams,
            ResultListener listener) {

        LGEnsure.logParams(TAG, "sendPresent", "httpReqParams.getHeaders()", httpReqParams.getHeaders(),
                "httpReqParams.getEntity()", httpReqParams.getEntity(), "serverUrl", serverUrl, "listener", listener);

        if (serverUrl.length() == 0)
            return invalidParameterResponse(requestId, listener);

        String url = serverUrl + "/" + PresentConstants.apiPath.get("getPendingList");
        // Same GET flow as getPendingCount, differing only in the path.
        return LGEnsure.optional(network
                .sendRequestAsyncGet(useCache, url, requestId, httpReqParams.getParams(),
                        httpReqParams.getHeaders(), listener));
    }

    /**
     * presentMetaId is id of target data to get, an empty id means the whole info.
     */
    public Optional<Response> getPresentMetaData(boolean useCache, String requestId, String presentMetaId,
            HttpReqParams httpReqParams, ResultListener listener) {

        LGEnsure.logParams(TAG, "sendPresent", "httpReqParams.getHeaders()", httpReqParams.getHeaders(),
                "httpReqParams.getEntity()", httpReqParams.getEntity(), "serverUrl", serverUrl, "listener", listener);

        if (serverUrl.length() == 0)
            return invalidParameterResponse(requestId, listener);

        // search all meta data if no id is specified
        if (TextUtils.isEmpty(presentMetaId)) {
            // TextUtils.isEmpty is true for both null and "", so either one becomes the '@all'
            // marker.
            presentMetaId = "@all";
        }

        // The id is appended with no separator, so the apiPath entry has to end with its own
        // slash; with an entry of 'meta/' and no id, the URL is 'base/meta/@all'.
        String url = serverUrl + "/" + PresentConstants.apiPath.get("getPresentMetaData") + presentMetaId;
        Log.d(TAG, "Check url:" + url);

        return LGEnsure.optional(network
                .sendRequestAsyncGet(useCache, url, requestId, httpReqParams.getParams(),
                        httpReqParams.getHeaders(), listener));
    }

    /**
     * Returns the cached response for the given API type.
     */
    public Response getResponseFromCache(PresentCachedApiType apiType, String presentMetaId,
            HttpReqParams httpReqParams) {
        // Stays empty only in the default branch, which no enum constant reaches; a null apiType
        // throws at the switch instead.
        String url = "";
        // Each case rebuilds exactly the URL its request method sends, so the cache lookup key
        // matches.
        switch (apiType) {

        case getPendingCount:
            url = serverUrl + "/" + PresentConstants.apiPath.get("getPendingCount");
            break;
        case getPendingList:
            url = serverUrl + "/" + PresentConstants.apiPath.get("getPendingList");
            break;
        case getPresentMetaData:
            // search all meta data if no id is specified
            if (TextUtils.isEmpty(presentMetaId)) {
                // Same '@all' substitution as in getPresentMetaData, needed for the two keys to
                // agree.
                presentMetaId = "@all";
            }
            url = serverUrl + "/" + PresentConstants.apiPath.get("getPresentMetaData") + presentMetaId;
            break;
        default:
            break;
        }

        // No empty base-URL check is made here; the lookup uses the URL together with the params
        // and entity of httpReqParams.
        return network.getCachedDataWithKeyParams(url, httpReqParams.getParams(), httpReqParams.getEntity());
    }
}
