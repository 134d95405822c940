package com.linecorp.game.pushadapter.android.service;

import com.linecorp.game.commons.android.LGEnsure;
import com.google.common.base.Optional;
import com.linecorp.game.network.android.http.ResultListener;
import com.linecorp.game.network.android.http.domain.HttpReqParams;
import com.linecorp.game.network.android.http.domain.Response;
import com.linecorp.game.network.android.service.ServerCommunicator;
import com.linecorp.game.pushadapter.android.constant.PushAdapterConstants;

import javax.inject.Inject;

/**
 * Sends push adapter requests to the game server.
 */
public class Server {
    private static final String TAG = Server.class.getName();

    private ServerCommunicator network;
    private String serverUrl;

    @Inject
    Server(final ServerCommunicator n) {
        serverUrl = "";
        n.setConnectionTimeout(PushAdapterConstants.DEFAULT_SERVER_TIMEOUT);
        network = n;
    }

    /**
     * Set game server information.
     * 
     * @param url Server URL
     * @param timeout Client timeout
     */
    public void setServerInfo(final String url, final int timeout) {
        serverUrl = url;
        network.setConnectionTimeout(timeout);
    }

    /**
     * Register push notification token to game server.
     * 
     * @param isHttps Whether request use "https" protocol.
     * @param txid Transaction ID
     * @param httpReqParams Request parameters, headers and entity
     * @param listener ResultListener
     * @return the request, or {@code Optional.absent()} when no server URL is set
     */
    public Optional<Response> registerPushServer(
            final boolean isHttps,
            final String txid,
            final HttpReqParams httpReqParams,
            final ResultListener listener) {
        LGEnsure.logParams(TAG, "registerPushServer", "isHttps", isHttps, "txid", txid, "httpReqParams", httpReqParams);
        if (serverUrl.length() == 0) {
            listener.recv(Response.create(
                    txid,
                    null,
                    PushAdapterConstants.ERROR_INVALID_PARAMETER,
                    null));
            return Optional.absent();
        }

        final String path = serverUrl + "/" + PushAdapterConstants.apiPath.get("push");
        return LGEnsure.optional(this.network.sendRequestAsyncPost(
                isHttps,
                path,
                txid,
                httpReqParams.getParams(),
                httpReqParams.getHeaders(),
                httpReqParams.getEntity(),
                listener));
    }
}
