package com.linecorp.games.MarketingTrackingSDK.callback;

import com.linecorp.games.MarketingTrackingSDK.data.MKTError;

public interface MKTInitializeCallback {

    /**
     * This method is called when MKT is initialized successfully or failed.
     *
     * @see MKTErrors
     */
    void onReceived(MKTError error);
}
