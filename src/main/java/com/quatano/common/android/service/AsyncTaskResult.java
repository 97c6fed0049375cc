package com.quatano.common.android.service;

/**
 * The outcome of a background task: a result, or the error that took its place.
 */
public class AsyncTaskResult<T> {

    private T result;
    private Exception error;

    /**
     * Each constructor sets one field and leaves the other null. A non-null getError therefore
     * marks a failed task.
     */
    public AsyncTaskResult(T result) {
        this.result = result;
    }

    public AsyncTaskResult(Exception error) {
        this.error = error;
    }

    public T getResult() {
        return result;
    }

    public Exception getError() {
        return error;
    }
}
