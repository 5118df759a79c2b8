package com.google.android.gms.d;

import java.util.concurrent.Executor;

/**
 * Stand-in for the play-services task type: a listener added to it is told once the task is
 * complete.
 */
public abstract class b<TResult> {

    public abstract b<TResult> addOnCompleteListener(a_2<TResult> listener);

    public abstract b<TResult> addOnCompleteListener(Executor executor, a_2<TResult> listener);
}
