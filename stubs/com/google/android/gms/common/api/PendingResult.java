/*
 * Stand-in for Google Play services' PendingResult: the API that returns it computes the result
 * on a background thread; await blocks for it, and a ResultCallback gets it on the main thread.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R extends Result> {

    private static final Executor EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "PendingResult");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final CountDownLatch done = new CountDownLatch(1);
    private R result;
    private ResultCallback<? super R> callback;

    /**
     * The work, run once on a background thread.
     */
    protected abstract R compute();

    /**
     * The result to give when the work cannot deliver one, e.g. on timeout.
     */
    protected abstract R createFailedResult(Status status);

    /**
     * Starts compute(); called by the API once it has made this object.
     */
    public final PendingResult<R> start() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                R computed = compute();
                ResultCallback<? super R> toCall;
                synchronized (PendingResult.this) {
                    result = computed;
                    toCall = callback;
                    done.countDown();
                }
                if (toCall != null) {
                    deliver(toCall, computed);
                }
            }
        });
        return this;
    }

    /**
     * Blocks until the result is there; after the timeout it returns a failed result with
     * Status.RESULT_TIMEOUT.
     */
    public R await(long time, TimeUnit unit) {
        try {
            if (done.await(time, unit)) {
                synchronized (this) {
                    return result;
                }
            }
            return createFailedResult(Status.RESULT_TIMEOUT);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return createFailedResult(Status.RESULT_INTERRUPTED);
        }
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        R ready;
        synchronized (this) {
            this.callback = callback;
            ready = result;
        }
        if (ready != null) {
            deliver(callback, ready);
        }
    }

    private void deliver(final ResultCallback<? super R> callback, final R result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
