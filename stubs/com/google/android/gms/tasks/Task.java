/*
 * Stand-in for Google Play services (sign-in service), which cannot be had here. Not the real
 * library: only the members this app and google-api-client-android call, doing the plainest work.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

/** A task that is already complete: listeners run at once, with its result or its failure. */
public class Task<T> {
    private final T mResult;
    private final Exception mException;

    private Task(T result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<T>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<T>(null, exception);
    }

    private boolean isSuccessful() {
        return mException == null;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (isSuccessful()) {
            listener.onSuccess(mResult);
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (!isSuccessful()) {
            listener.onFailure(mException);
        }
        return this;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        // The activity is ignored, whereas Play services removes such a listener when the activity
        // stops.
        listener.onComplete(this);
        return this;
    }
}
