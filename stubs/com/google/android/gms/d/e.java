package com.google.android.gms.d;

import java.util.concurrent.Executor;

/**
 * Stand-in for the play-services entry of a task's listener queue: a listener and the executor it
 * runs on.
 */
final class e<TResult> {

    private final Executor executor;
    private final a_2<TResult> listener;

    e(Executor executor, a_2<TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    void onComplete(final b<TResult> task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(task);
            }
        });
    }
}
