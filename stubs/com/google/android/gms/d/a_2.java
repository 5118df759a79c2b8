package com.google.android.gms.d;

/**
 * Stand-in for the play-services completion listener of a task.
 */
public interface a_2<TResult> {
    void onComplete(b<TResult> task);
}
