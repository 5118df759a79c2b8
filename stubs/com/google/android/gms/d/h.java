package com.google.android.gms.d;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Stand-in for the play-services listener queue of a task: listeners wait in it until the task
 * hands itself over, then each runs once and leaves the queue.
 */
final class h<TResult> {

    private final Object lock = new Object();
    private final Queue<e<TResult>> queue = new ArrayDeque<>();

    void add(e<TResult> listener) {
        synchronized (lock) {
            queue.add(listener);
        }
    }

    void flush(b<TResult> task) {
        while (true) {
            e<TResult> next;
            synchronized (lock) {
                next = queue.poll();
            }
            if (next == null)
                return;
            next.onComplete(task);
        }
    }
}
