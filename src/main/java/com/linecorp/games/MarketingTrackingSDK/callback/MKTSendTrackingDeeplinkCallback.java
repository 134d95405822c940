package com.linecorp.games.MarketingTrackingSDK.callback;

import com.linecorp.games.MarketingTrackingSDK.data.MKTError;

import java.util.Map;

public interface MKTSendTrackingDeeplinkCallback {
    /**
     * This method will be called when the network request is finished.
     *
     * @param params       deeplink query parameters
     * @param error        If failure through on the network, it passed as parameter.
     * @see MKTErrors
     */
    void onReceived(Map<String, Object> params, MKTError error);
}
