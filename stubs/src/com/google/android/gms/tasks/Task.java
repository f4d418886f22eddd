// Stand-in for Google Play services Tasks (not the real library): the outcome of an operation
// that has already finished, either a result or a failure.
package com.google.android.gms.tasks;

public abstract class Task<T> {
    public abstract boolean isSuccessful();

    /**
     * The result of a successful task. For a failed task, throws its exception if it is a type,
     * otherwise throws an IllegalStateException wrapping it.
     */
    public abstract <X extends Throwable> T getResult(Class<X> type) throws X;
}
