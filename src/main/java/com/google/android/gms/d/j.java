/*
 * Holds the single outcome of an asynchronous operation, either a result or an exception, and
 * hands the finished task to mListenerQueue through flush. The completion flag, result and
 * exception are written only while holding mLock, and every flush runs after that lock is
 * released. A task completes once: the set methods throw through checkNotComplete on a second
 * call, while the try methods return false instead. A listener added after completion triggers its
 * own flush, so late listeners are still reached.
 */
package com.google.android.gms.d;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.TaskExecutors;

import java.util.concurrent.Executor;

import javax.annotation.concurrent.GuardedBy;

final class j<TResult> extends b<TResult> {
    private final Object mLock = new Object();
    private final h<TResult> mListenerQueue = new h<>();
    @GuardedBy("mLock")
    private Exception mException;
    @GuardedBy("mLock")
    private boolean mComplete;
    @GuardedBy("mLock")
    private TResult mResult;

    /**
     * Callers must already hold mLock; Preconditions.checkState throws IllegalStateException once
     * mComplete is true, which makes a second setResult or setException fail.
     */
    @GuardedBy("mLock")
    private final void checkNotComplete() {
        Preconditions.checkState(!this.mComplete, "Task is already complete");
    }

    // Hands this task to the queued listeners right away if it has already completed.
    private final void flushIfComplete() {
        // Only the flag is read under the lock, so mLock is never held while the queue is flushed.
        synchronized (mLock) {
            if (!this.mComplete) {
                return;
            }
        }
        mListenerQueue.flush(this);
    }

    @Override
    public final b<TResult> addOnCompleteListener(a_2<TResult> listener) {
        // Listeners added without an executor run on the main thread executor.
        return addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
    }

    @Override
    public final b<TResult> addOnCompleteListener(Executor executor, a_2<TResult> listener) {
        // Adding before checking the flag covers a race with completion: either the completer's
        // flush finds this listener, or this call sees mComplete and flushes itself.
        mListenerQueue.add(new e(executor, listener));
        this.flushIfComplete();
        return this;
    }

    public final void setException(Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (mLock) {
            this.checkNotComplete();
            this.mComplete = true;
            this.mException = exception;
        }
        mListenerQueue.flush(this);
    }

    public final void setResult(TResult result) {
        synchronized (mLock) {
            this.checkNotComplete();
            this.mComplete = true;
            this.mResult = result;
        }
        mListenerQueue.flush(this);
    }


    /**
     * Returns false without touching state when already complete, so among racing completers only
     * the first one wins.
     */
    public final boolean trySetException(Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (mLock) {
            if (this.mComplete) {
                return false;
            } else {
                this.mComplete = true;
                this.mException = exception;
            }
        }
        mListenerQueue.flush(this);
        return true;
    }

    public final boolean trySetResult(TResult result) {
        synchronized (mLock) {
            if (this.mComplete) {
                return false;
            } else {
                this.mComplete = true;
                this.mResult = result;
            }
        }
        mListenerQueue.flush(this);
        return true;
    }
}
