/*
 * Guards a one-time call sequence. defuse() must run first; then first() may run its callable
 * exactly once, and only after that succeeds will then() run callables, any number of times. The
 * flags are volatile so that one thread sees another thread's defuse or completion.
 */
package com.linecorp.game.commons.android;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public class LGFuse {

    volatile boolean defused = false;
    volatile boolean first_done=false;

    public boolean isFirstDone() {
        return first_done;
    }

    final AtomicBoolean used = new AtomicBoolean(false);

    public <T> T first(Callable<T> callable) {
        // The single use is claimed before the defused check. A first() made before defuse()
        // therefore still uses it up, and later calls get FirstCallAlreadyDone.
        if (!used.compareAndSet(false, true)) {
            throw new FirstCallAlreadyDone();
        }
        if (!defused) {
            throw new NotDefusedYet();
        }

        try {
            final T toReturn = callable.call();
            first_done=true;
            return toReturn;
        } catch (Exception e) {
            // A failing callable leaves first_done false, so then() keeps refusing.
            throw new Error(e);
        }
    }

    public <T> T then(Callable<T> callable) throws Exception {
        if (!first_done) {
            throw new MissingFirstCall();
        }

        return callable.call();
    }


    public void defuse() {
        defused = true;
    }

    Error e;

    public static class MissingFirstCall extends Error {
        MissingFirstCall() {
            super("Tried to reuse a used fusible!");
        }

        private static final long serialVersionUID = 1724967130060487622L;
    }

    public static class FirstCallAlreadyDone extends Error {

        FirstCallAlreadyDone() {
            super("Tried to reuse a used fusible!");
        }

        private static final long serialVersionUID = 8040853669081831253L;
    }

    public static class NotDefusedYet extends Error {

        NotDefusedYet() {
            super("Fusible fused!");
        }

        private static final long serialVersionUID = -3236484218111793425L;
    }


}
