/*
 * Forwards web UI events to a handler class that the game names by string. The factory loads that
 * class, finds its public onWebUIEvent(String, String) and builds one instance with the
 * no-argument constructor; the proxy keeps both for its whole life. Each event is passed on by
 * reflection, so a handler needs no compile-time link to this interface. Setup failures surface
 * once, as WebUIEventProxyCreationFailException, while failures during a call are only logged.
 */
package com.linecorp.pion.promotion.internal.channel;

import android.util.Log;

import com.linecorp.pion.promotion.internal.exception.WebUIEventProxyCreationFailException;

import java.lang.reflect.Method;

/** A WebUIEventHandler that hands each event to the same-named method of an object of the class the game names. */
public class WebUIEventHandlerProxy implements WebUIEventHandler {
    private static final String TAG = "PION_WebUIEventProxy";

    private final Object target;
    private final Method onWebUIEvent;

    private WebUIEventHandlerProxy(Object target, Method onWebUIEvent) {
        this.target = target;
        this.onWebUIEvent = onWebUIEvent;
    }

    public static WebUIEventHandlerProxy createWebUIEventHandlerProxy(String className) throws WebUIEventProxyCreationFailException {
        Class<?> handlerClass;
        try {
            // The one-argument forName initializes the class; a null name throws
            // NullPointerException, which the RuntimeException branch turns into a creation
            // failure.
            handlerClass = Class.forName(className);
        } catch (ClassNotFoundException | RuntimeException e) {
            throw new WebUIEventProxyCreationFailException("WebUIEventHandler class not found : " + className, e);
        }
        try {
            // getMethod sees only public methods, including inherited ones, so a non-public
            // onWebUIEvent counts as missing.
            Method method = handlerClass.getMethod("onWebUIEvent", String.class, String.class);
            // The handler's constructor runs here, once; an exception it throws arrives wrapped in
            // InvocationTargetException and goes to the second catch.
            return new WebUIEventHandlerProxy(handlerClass.getDeclaredConstructor().newInstance(), method);
        } catch (NoSuchMethodException e) {
            throw new WebUIEventProxyCreationFailException(className + " needs a public no-argument constructor and a public method onWebUIEvent(String, String)");
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new WebUIEventProxyCreationFailException("WebUIEventHandler could not be created : " + className + " : " + e, e);
        }
    }

    @Override
    public void onWebUIEvent(String event, String data) {
        try {
            // Exceptions thrown by the handler arrive wrapped and are only logged, so a failing
            // handler never stops the screen.
            onWebUIEvent.invoke(target, event, data);
        } catch (Exception e) {
            Log.e(TAG, "onWebUIEvent failed", e);
        }
    }
}
