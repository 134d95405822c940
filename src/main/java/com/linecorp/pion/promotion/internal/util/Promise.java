/*
 * Runs a chain of callbacks one after another on an Executor, each receiving the previous step's
 * return value. Every then call appends its callback to one queue shared by the whole chain and
 * returns a new Promise over that same queue, so the chain must be built before executeAsync
 * starts draining it. FlowController polls one task at a time and submits it wrapped in a
 * PromiseFunctionWrapper, which asks for the next task only after its own finishes. A thrown
 * exception discards queued tasks up to the next PromiseHandler, which receives it.
 */
package com.linecorp.pion.promotion.internal.util;

import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Promise<T> {

    private final Executor executor;
    /**
     * Shared by reference with every Promise derived through then; polling removes tasks, so once
     * a run has consumed them a later executeAsync finds none left.
     */
    private final Queue<PromiseMethod> tasks;

    private Promise(Executor executor) {
        if (executor == null) throw new NullPointerException("executor can not be null");

        this.executor = executor;
        this.tasks = new LinkedBlockingQueue<PromiseMethod>();
    }

    private Promise(Promise<?> prevPromise, PromiseMethod nextTask) {
        this.executor = prevPromise.executor;
        this.tasks = prevPromise.tasks;
        // Appends in call order: for getPromise(e).then(a).then(b) the queue holds a then b, and
        // the returned Promise's type parameter only tracks what b returns.
        this.tasks.add(nextTask);
    }

    public static Promise<Void> getPromise(Executor executor) {
        return new Promise<Void>(executor);
    }

    public <R> Promise<R> then(PromiseFunction<T, R> promiseFunction) {
        return new Promise<R>(this, promiseFunction);
    }

    public <R> Promise<R> then(PromiseHandler<T, R> errorHandler) {
        return new Promise<R>(this, errorHandler);
    }

    public Promise<Void> then(PromiseConsumer<T> promiseConsumer) {
        return new Promise<Void>(this, promiseConsumer);
    }

    public void executeAsync() {
        // Starts with a null previous value, so the first callback receives null; returns without
        // waiting, and with an empty queue nothing is submitted.
        new FlowController(executor, tasks).executeNext(null);
    }

    public interface PromiseMethod {
    }

    public interface PromiseFunction<T, R> extends PromiseMethod {
        R apply(T prevReturnValue) throws Exception;
    }

    public interface PromiseConsumer<T> extends PromiseMethod {
        void apply(T prevReturnValue) throws Exception;
    }

    /**
     * Also reached in normal flow, with a null exception and the previous result in the
     * controller; the chain continues only when the handler calls resolve or error.
     */
    public interface PromiseHandler<T, R> extends PromiseMethod {
        void apply(PromiseController<T, R> controller, Exception exception) throws Exception;
    }

    public interface PromiseController<T, R> {
        T getPrevReturnValue();

        void resolve();

        void resolve(R prevReturnValue);

        void error(Exception exception);
    }

    private static class PromiseFunctionWrapper implements Runnable {
        private final FlowController controller;
        private final PromiseMethod promiseMethod;
        private final Exception exception;
        private final Object prevReturnValue;

        PromiseFunctionWrapper(FlowController controller,
                               PromiseMethod promiseMethod, Object prevReturnValue, Exception exception) {

            this.controller = controller;
            this.promiseMethod = promiseMethod;
            this.prevReturnValue = prevReturnValue;
            this.exception = exception;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private void runMethod(PromiseFunction promiseMethod, Object prevReturnValue) {
            try {
                Object result = promiseMethod.apply(prevReturnValue);
                controller.executeNext(result);
            } catch (Exception e) {
                controller.executeError(e);
            }
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private void runMethod(PromiseConsumer promiseMethod, Object prevReturnValue) {
            try {
                promiseMethod.apply(prevReturnValue);
                controller.executeNext(null);
            } catch (Exception e) {
                controller.executeError(e);
            }
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private void runMethod(PromiseHandler promiseMethod, Object prevReturnValue, Exception exception) {
            try {
                // Returning normally does not advance the chain here, so a handler that never uses
                // the controller ends the run; if it throws, the exception goes to the next
                // handler in the queue.
                promiseMethod.apply(getPromiseController(prevReturnValue), exception);
            } catch (Exception e) {
                controller.executeError(e);
            }
        }

        private PromiseController getPromiseController(final Object prevReturnValue) {
            return new PromiseController() {

                // Lets only the first of resolve, resolve(result) or error take effect, even
                // across threads, so one handler cannot push the chain forward twice.
                private final AtomicBoolean isExecuted = new AtomicBoolean(false);

                @Override
                public Object getPrevReturnValue() {
                    return prevReturnValue;
                }

                @Override
                public void resolve() {
                    if (isExecuted.compareAndSet(false, true)) {
                        controller.executeNext(null);
                    }
                }

                @Override
                public void resolve(Object result) {
                    if (isExecuted.compareAndSet(false, true)) {
                        controller.executeNext(result);
                    }
                }

                @Override
                public void error(Exception exception) {
                    if (isExecuted.compareAndSet(false, true)) {
                        controller.executeError(exception);
                    }
                }
            };
        }

        @Override
        public void run() {
            if (promiseMethod == null) {
                controller.executeNext(null);
                return;
            }

            // If a PromiseFunction returns 5, executeNext(5) hands 5 to the following task; a
            // PromiseConsumer always passes null on.
            if (promiseMethod instanceof PromiseFunction) {
                runMethod((PromiseFunction) promiseMethod, prevReturnValue);
            } else if (promiseMethod instanceof PromiseConsumer) {
                runMethod((PromiseConsumer) promiseMethod, prevReturnValue);
            } else if (promiseMethod instanceof PromiseHandler) {
                runMethod((PromiseHandler) promiseMethod, prevReturnValue, exception);
            }
        }
    }

    private static class FlowController {
        private final Executor executor;
        private final Queue<PromiseMethod> tasks;

        FlowController(Executor executor, Queue<PromiseMethod> tasks) {
            this.executor = executor;
            this.tasks = tasks;
        }

        public void executeNext(Object prevReturnValue) {
            PromiseMethod nextTask = getNextTask();
            if (nextTask == null) return;

            // A step is submitted only once the previous one has finished, so even on a thread
            // pool the steps run strictly in order, possibly on different threads.
            executor.execute(new PromiseFunctionWrapper(this, nextTask, prevReturnValue, null));
        }

        public void executeError(Exception exception) {
            PromiseMethod errorHandler = getNextHandler();
            if (errorHandler == null) return;

            // The handler gets a null previous value because the failing step produced none; with
            // no handler left, the error is dropped and the run ends silently.
            executor.execute(new PromiseFunctionWrapper(this, errorHandler, null, exception));
        }

        private PromiseMethod getNextTask() {
            return tasks.poll();
        }

        // Skips queued tasks until the next error handler
        private PromiseMethod getNextHandler() {
            PromiseMethod prevHandler;

            // instanceof is false for null, so the inner null check is what ends the search on an
            // empty queue; every non-handler polled on the way is removed for good, e.g. queue [f,
            // h, g] yields h and leaves [g].
            while (!((prevHandler = tasks.poll()) instanceof PromiseHandler)) {
                if (prevHandler == null) return null;
            }

            return prevHandler;
        }
    }
}
