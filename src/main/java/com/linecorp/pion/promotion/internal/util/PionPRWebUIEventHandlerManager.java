/*
 * Keeps one process-wide holder for the current WebUIEventHandler. createInstance builds the
 * holder on its first call and on later calls only swaps the handler, so every call returns the
 * same instance. getInstance and getHandler return null until createInstance has run.
 */
package com.linecorp.pion.promotion.internal.util;

import android.content.Context;

import com.linecorp.pion.promotion.internal.channel.WebUIEventHandler;

public class PionPRWebUIEventHandlerManager {

    private static volatile PionPRWebUIEventHandlerManager instance = null;

    private WebUIEventHandler pionPRWebUIEventHandler = null;
    private Context mContext;

    public PionPRWebUIEventHandlerManager(WebUIEventHandler handler) {
        pionPRWebUIEventHandler = handler;
    }

    public static PionPRWebUIEventHandlerManager createInstance(WebUIEventHandler handler) {

        // Double-checked creation: the volatile field makes the fully built instance visible to
        // threads that skip the lock.
        if (instance==null) {
            synchronized (PionPRWebUIEventHandlerManager.class) {
                if (instance==null) {
                    instance = new PionPRWebUIEventHandlerManager(handler);
                }
            }
        } else {
            // Later calls replace the handler instead of building a new holder, so the last
            // handler passed in is the one used.
            synchronized (PionPRWebUIEventHandlerManager.class) {
                setHandler(handler);
            }
        }
        return instance;
    }

    public static PionPRWebUIEventHandlerManager getInstance() {
        return instance;
    }

    public static void setHandler(WebUIEventHandler handler) {
        if(instance != null) {
            instance.pionPRWebUIEventHandler = handler;
        }
    }

    public static WebUIEventHandler getHandler() {
        return (instance == null) ? null : instance.pionPRWebUIEventHandler;
    }
}
