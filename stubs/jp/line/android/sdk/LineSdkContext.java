/*
 * Stand-in for the LINE SDK's LineSdkContext (the LINE SDK can't be had here): it hands out the sign-in service
 * (LineAuthManager) and the API client that share one stand-in LINE account store.
 */
package jp.line.android.sdk;

import android.content.Context;

import jp.line.android.sdk.api.ApiClient;
import jp.line.android.sdk.login.LineAuthManager;

public class LineSdkContext {
    private final Context context;
    private final LineAuthManager authManager = new LineAuthManager();
    private final ApiClient apiClient = new ApiClient(authManager);

    LineSdkContext(Context context) {
        this.context = context;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    public LineAuthManager getAuthManager() {
        return authManager;
    }

    public String getSdkVersion() {
        return "stand-in";
    }
}
