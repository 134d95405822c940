/*
 * Sends the login-verify and merge POST requests through an injected ServerCommunicator, and reads
 * the merge API's cached response. The constructor sets a default connection timeout.
 * setServerInfo replaces it and also sets the async wait timeout and base URL, while setServerUrl
 * changes only the URL. Each request method checks for headers and entity, builds its URL as base
 * URL plus API path, and passes offThread, the request id, the parameters and the listener to the
 * communicator unchanged. When headers or entity are missing, the error goes to the listener and
 * the method returns absent.
 */
package com.linecorp.game.authadapter.android.service;

import com.linecorp.game.authadapter.android.constant.AuthAdapterConstants;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.google.common.base.Optional;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;

import javax.inject.Inject;

/**
 * Service layer, serve HTTP access.
 */
public class Server {
	private static final String TAG = LGEnsure.notNull(Server.class.getName(), "");

	private ServerCommunicator network;
	/**
	 * The base URL starts empty, so until it is set each request URL is only the API path.
	 */
	private String serverUrl = "";

	@Inject
	Server(final ServerCommunicator network) {
		// A default timeout is applied here so a Server is usable before setServerInfo;
		// setServerInfo overwrites it.
		network.setConnectionTimeout(AuthAdapterConstants.DEFAULT_SERVER_CONNECTION_TIMEOUT);
		this.network = network;
	}

	public void setServerInfo(final String serverUrl, final int connectionTimeout, final int asyncWaitTimeout) {
		this.serverUrl = serverUrl;
		network.setConnectionTimeout(connectionTimeout);
		network.setAsyncWaitTimeout(asyncWaitTimeout);
	}

	public void setServerUrl(final String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getUrl() {
		return this.serverUrl;
	}

	private Optional<Response> invalidParameterResponse(final String requestId, final ResultListener listener) {
		// The error reaches the listener synchronously on the caller's thread with the request id
		// and ERROR_INVALID_PARAMETER; no request is sent.
		listener.recv(Response.create(requestId, null, AuthAdapterConstants.ERROR_INVALID_PARAMETER, null));
		return Optional.absent();
	}

	public Optional<Response> doLoginVerify(final boolean offThread, final String requestId,
			final HttpReqParams httpReqParams, final ResultListener listener) {
		LGEnsure.logParams(TAG, "doLoginVerify", //
				"httpReqParams.getHeaders()", httpReqParams.getHeaders(), //
				"httpReqParams.getEntity()", httpReqParams.getEntity(), //
				"serverUrl", serverUrl, //
				"listener", listener);

		// The communicator is not called when headers or entity are null; getParams is not
		// checked.
		if (null == httpReqParams.getHeaders() || null == httpReqParams.getEntity()) {
			return invalidParameterResponse(requestId, listener);
		}

		final String url = serverUrl + AuthAdapterConstants.apiPath.get("verify");
		Log.d(TAG, "doVerify. url:" + url);

		// Whatever the communicator returns for this call is wrapped by LGEnsure.optional; the
		// outcome also reaches the listener.
		return LGEnsure.optional(network.sendRequestAsyncPost(offThread, url, requestId, httpReqParams.getParams(),
				httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
	}

	public Optional<Response> doMerge(final boolean offThread, final String requestId,
			final HttpReqParams httpReqParams, final ResultListener listener) {
		LGEnsure.logParams(TAG, "doMerge", //
				"httpReqParams.getHeaders()", httpReqParams.getHeaders(), //
				"httpReqParams.getEntity() length", null == httpReqParams.getEntity() ? -1 : httpReqParams.getEntity().length(), //
				"serverUrl", serverUrl, //
				"listener", listener);

		if (null == httpReqParams.getHeaders() || null == httpReqParams.getEntity()) {
			return invalidParameterResponse(requestId, listener);
		}

		final String url = serverUrl + AuthAdapterConstants.apiPath.get("merge");
		Log.d(TAG, "doMerge url:" + url);

		return LGEnsure.optional(network.sendRequestAsyncPost(offThread, url, requestId, httpReqParams.getParams(),
				httpReqParams.getHeaders(), httpReqParams.getEntity(), listener));
	}

	/**
	 * Looks up the cached response of the merge API for the given parameters.
	 */
	public Response getResponseFromCache(final HttpReqParams httpReqParams) {
		// Uses the same merge URL, parameters and entity that doMerge sends, so the lookup matches
		// a merge request. Unlike doMerge, it does not check for null.
		final String url = serverUrl + AuthAdapterConstants.apiPath.get("merge");

		return network.getCachedDataWithKeyParams(url, httpReqParams.getParams(), httpReqParams.getEntity());
	}
}
