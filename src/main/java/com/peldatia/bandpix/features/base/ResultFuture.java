package com.peldatia.bandpix.features.base;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Future whose outcome is given by {@link #set(Object)} or {@link #setException(Throwable)}.
 */
public class ResultFuture<T> implements Future<T> {

    private ExecutionException executionError;
    private boolean cancelled;
    private Runnable cancelAction;
    private T result;
    /**
     * Count 1 means pending. The first of set, setException or cancel drops it to 0, and calls
     * after that are ignored.
     */
    private CountDownLatch latch = new CountDownLatch(1);

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        if (isDone()) {
            return false;
        } else {
            if (cancelAction != null) {
                // The cancel action runs before the future is marked cancelled and done.
                cancelAction.run();
            }
            cancelled = true;
            latch.countDown();
            return true;
        }
    }

    public void setCancelAction(Runnable cancelAction) {
        if (isDone() && !isCancelled()) {
            return;
        }

        // Stored while the future is still pending, and run at once if it was cancelled first.
        this.cancelAction = cancelAction;

        if (isCancelled()) {
            this.cancelAction.run();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        return latch.getCount() != 1;
    }

    public synchronized void set(T result) {
        if (isDone()) {
            return;
        }

        this.result = result;
        latch.countDown();
    }

    public synchronized void setException(Throwable throwable) {
        if (isDone()) {
            return;
        }

        this.executionError = new ExecutionException(throwable);
        latch.countDown();
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        // Blocks until set, setException or cancel. A stored failure is rethrown as the
        // ExecutionException wrapping the original throwable. An interrupted wait (a cancelled
        // task) cancels this future, so its cancel action runs.
        try {
            latch.await();
        } catch (InterruptedException e) {
            cancel(true);
            throw e;
        }
        if (cancelled) {
            throw new CancellationException();
        }
        if (executionError != null) {
            throw executionError;
        } else {
            return result;
        }
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!latch.await(timeout, unit)) {
            throw new TimeoutException();
        }
        if (cancelled) {
            throw new CancellationException();
        }
        if (executionError != null) {
            throw executionError;
        } else {
            return result;
        }
    }
}
