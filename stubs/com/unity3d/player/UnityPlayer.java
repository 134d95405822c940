/*
 * Stand-in for Unity's UnityPlayer (the Unity engine is not served here). It keeps the activity that Unity runs in
 * and, in place of Unity's message bus, records and prints each UnitySendMessage so that a test or the host
 * example can read what the game would have received.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    /** One message sent to a game object. */
    public static final class Message {
        public final String gameObject;
        public final String method;
        public final String message;

        Message(String gameObject, String method, String message) {
            this.gameObject = gameObject;
            this.method = method;
            this.message = message;
        }

        @Override
        public String toString() {
            return gameObject + "." + method + "(" + message + ")";
        }
    }

    public static Activity currentActivity;

    private static final List<Message> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Message sent = new Message(gameObject, method, message);
        synchronized (messages) {
            messages.add(sent);
            messages.notifyAll();
        }
        System.out.println("UnitySendMessage " + sent);
    }

    /** The messages sent so far, oldest first. */
    public static List<Message> messages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    /** Waits until a message to the given method arrives after the first {@code skip} ones, or the time is up. */
    public static Message await(String method, int skip, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (messages) {
            while (true) {
                for (int i = skip; i < messages.size(); i++) {
                    if (messages.get(i).method.equals(method)) {
                        return messages.get(i);
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                messages.wait(left);
            }
        }
    }

    public static void clearMessages() {
        synchronized (messages) {
            messages.clear();
        }
    }
}
