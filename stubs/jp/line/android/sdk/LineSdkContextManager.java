/*
 * Stand-in for the LINE SDK's LineSdkContextManager (the LINE SDK can't be had here): it keeps the one SDK context
 * of the application.
 */
package jp.line.android.sdk;

import android.content.Context;

public class LineSdkContextManager {
    private static LineSdkContext sdkContext;

    public static synchronized void initialize(Context context) {
        if (sdkContext == null) {
            sdkContext = new LineSdkContext(context.getApplicationContext());
        }
    }

    public static synchronized LineSdkContext getSdkContext() {
        return sdkContext;
    }
}
