// Stand-in for Google Play services' Task (com.google.android.gms.tasks): a task that is already
// complete (made by Tasks); listeners run on the main thread, as Play services runs them. Members
// under the names the project calls them, obfuscated ones included: e() adds a completion
// listener, r() tells success, t() cancellation (a completed task is never canceled).
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public boolean r() {
        return isSuccessful();
    }

    public boolean t() {
        return false;
    }

    public Exception getException() {
        return exception;
    }

    public TResult getResult() {
        if (!isSuccessful()) {
            throw new IllegalStateException("task did not succeed", exception);
        }
        return result;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        return getResult();
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        final Task<TResult> task = this;
        post(new Runnable() {
            public void run() {
                listener.onComplete(task);
            }
        });
        return this;
    }

    public Task<TResult> e(OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        if (isSuccessful()) {
            post(new Runnable() {
                public void run() {
                    listener.onSuccess(result);
                }
            });
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        if (exception != null) {
            post(new Runnable() {
                public void run() {
                    listener.onFailure(exception);
                }
            });
        }
        return this;
    }

    public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
        return this;
    }
}
