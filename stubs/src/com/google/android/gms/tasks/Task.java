// Stand-in for Google Play services Tasks (not the real library): the outcome of an operation
// that has already finished, either a result or a failure.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T mResult;
    private final Exception mFailure;

    public Task(T result, Exception failure) {
        mResult = result;
        mFailure = failure;
    }

    /**
     * The result of a successful task. For a failed task, throws its exception if it is a type,
     * otherwise throws an IllegalStateException wrapping it.
     */
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (mFailure == null) {
            return mResult;
        }
        if (type.isInstance(mFailure)) {
            throw type.cast(mFailure);
        }
        throw new IllegalStateException(mFailure);
    }
}
