/*
 * Builds ranking API URLs and posts requests to them through an injected ServerCommunicator, and
 * also reads cached responses for the same URLs. Each send method logs its parameters and rejects
 * a request that lacks headers or an entity by giving the listener an invalid-parameter Response.
 * Otherwise it joins serverUrl with a path from RankingConstants.apiPath and hands everything to
 * sendRequestAsyncPost. getResponseFromCache rebuilds those same URLs from an enum. setServerInfo
 * should run first, because serverUrl starts empty and every URL depends on it.
 */
package com.linecorp.game.ranking.android.service;

import com.linecorp.game.commons.android.LGEnsure;
import com.google.common.base.Optional;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;
import com.linecorp.game.ranking.android.constant.RankingConstants;

import javax.inject.Inject;

public class Server {
    private final static String TAG = Server.class.getCanonicalName();
    /**
     * Empty until setServerInfo runs, so a send made earlier targets just "/" followed by the API
     * path.
     */
    private String serverUrl = "";

    private ServerCommunicator network;


    @Inject
    Server(final ServerCommunicator network) {
        // Applies RankingConstants' default connection timeout at construction; setServerInfo can
        // later override it and also sets the async wait timeout.
        network.setConnectionTimeout(RankingConstants.DEFAULT_SERVER_TIMEOUT);
        this.network = network;
    }

    /**
     * Replaces the base URL used by all later sends and cache lookups, and pushes both timeouts to
     * the communicator for every request made through it.
     */
    public void setServerInfo(final String serverUrl, final int connectionTimeout, final int asyncWaitTimeout) {
        this.serverUrl = serverUrl;
        this.network.setConnectionTimeout(connectionTimeout);
        this.network.setAsyncWaitTimeout(asyncWaitTimeout);
    }

    /**
     * Shared rejection path: the listener, if present, gets a Response carrying the caller's tag
     * and ERROR_INVALID_PARAMETER, and the caller gets Optional.absent, so no request is sent.
     */
    private Optional<Response> invalidParameterResponse(final String tag, final ResultListener requestListener) {
        if (requestListener != null) {
            requestListener.recv(Response.create(tag, null, RankingConstants.ERROR_INVALID_PARAMETER, null));
        }
        return Optional.absent();
    }

    public Optional<Response> sendRankingMetaInfo(final boolean useCache, final String tag, final HttpReqParams httpReqParams, final ResultListener requestListener) {
        LGEnsure.logParams(TAG, "sendRankingMetaInfo", "httpReqParams", httpReqParams);

        if (httpReqParams.getHeaders() == null || httpReqParams.getEntity() == null) {
            return invalidParameterResponse(tag, requestListener);
        }
        final String apiName = RankingConstants.apiPath.get("getRankingMetaInfo");
        // The URL is serverUrl, a slash, then the path looked up by key; getResponseFromCache
        // builds the identical string, which is what lets its lookup line up with this send.
        final String url = serverUrl + "/" + apiName;

        // The async post's return value goes through LGEnsure.optional so the caller receives an
        // Optional, while the listener and tag are handed on to the communicator.
        return LGEnsure.optional(network.sendRequestAsyncPost(useCache, url, tag, httpReqParams.getParams(), httpReqParams.getHeaders(), httpReqParams.getEntity(), requestListener));
    }

    public Optional<Response> sendGetScore(final boolean useCache, final String tag, final HttpReqParams httpReqParams, final ResultListener requestListener) {
        LGEnsure.logParams(TAG, "sendGetScore", "httpReqParams", httpReqParams);

        if (httpReqParams.getHeaders() == null || httpReqParams.getEntity() == null) {
            return invalidParameterResponse(tag, requestListener);
        }
        final String apiName = RankingConstants.apiPath.get("getScore");
        final String url = serverUrl + "/" + apiName;

        return LGEnsure.optional(network.sendRequestAsyncPost(useCache, url, tag, httpReqParams.getParams(), httpReqParams.getHeaders(), httpReqParams.getEntity(), requestListener));
    }

    public Optional<Response> sendSetScore(final boolean useCache, final String tag, final HttpReqParams httpReqParams, final ResultListener requestListener) {
        LGEnsure.logParams(TAG, "sendSetScore", "httpReqParams", httpReqParams);

        // The setScore key has no counterpart in RankingCachedApiType, so getResponseFromCache
        // cannot build this URL.
        if (httpReqParams.getHeaders() == null || httpReqParams.getEntity() == null) {
            return invalidParameterResponse(tag, requestListener);
        }
        final String apiName = RankingConstants.apiPath.get("setScore");
        final String url = serverUrl + "/" + apiName;

        return LGEnsure.optional(network.sendRequestAsyncPost(useCache, url, tag, httpReqParams.getParams(), httpReqParams.getHeaders(), httpReqParams.getEntity(), requestListener));
    }

    public Optional<Response> sendGetSortedScoresData(final boolean useCache, final boolean isPrevScore,final int sortedScoresCacheTime, final String tag, final HttpReqParams httpReqParams, final ResultListener requestListener) {
        LGEnsure.logParams(TAG, "sendGetSortedScoresData", "httpReqParams", httpReqParams);

        if (httpReqParams.getHeaders() == null || httpReqParams.getEntity() == null) {
            return invalidParameterResponse(tag, requestListener);
        }

        // isPrevScore selects the path key: true uses getPrevSortedScoresData and false uses
        // getSortedScoresData, and each matches an enum constant for cache reads.
        final String apiName = isPrevScore? RankingConstants.apiPath.get("getPrevSortedScoresData") : RankingConstants.apiPath.get("getSortedScoresData");
        final String url = serverUrl + "/" + apiName;

        return LGEnsure.optional(network.sendRequestAsyncPost(useCache, url, tag, httpReqParams.getParams(), httpReqParams.getHeaders(), httpReqParams.getEntity(), requestListener));
    }

    /**
     * The constant names equal the apiPath keys used by the send methods, which is how
     * getResponseFromCache reaches the same URL for each cached API.
     */
    public enum RankingCachedApiType {
        getScore,
        getSortedScoresData,
        getPrevSortedScoresData,
        getRankingMetaInfo
    };

    public Response getResponseFromCache(final RankingCachedApiType apiType, final HttpReqParams httpReqParams) {
        String url = "";
        switch (apiType) {
            case getRankingMetaInfo:
                url = serverUrl + "/" + RankingConstants.apiPath.get("getRankingMetaInfo");
                break;
            case getScore:
                url = serverUrl + "/" + RankingConstants.apiPath.get("getScore");
                break;
            case getSortedScoresData:
                url = serverUrl + "/" + RankingConstants.apiPath.get("getSortedScoresData");
                break;
            case getPrevSortedScoresData:
                url = serverUrl + "/" + RankingConstants.apiPath.get("getPrevSortedScoresData");
                break;
        }
        // Only the URL, params and entity are handed to the cache lookup, while headers are left
        // out, and the communicator's result is returned unchecked.
        Response ret = network.getCachedDataWithKeyParams(url, httpReqParams.getParams(), httpReqParams.getEntity());
        return ret;
    }

}
