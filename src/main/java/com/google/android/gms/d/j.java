package com.google.android.gms.d;

import com.google.android.gms.common.internal.v;

import java.util.concurrent.Executor;

import javax.annotation.concurrent.GuardedBy;

/**
 * Task that can be completed once, with either a result or an exception. The completed flag,
 * result and exception are guarded by the lock object; listeners are run after the lock is
 * released.
 */
final class j<TResult> extends b<TResult> {
    private final Object a = new Object();
    private final h<TResult> b = new h<>();
    @GuardedBy("mLock")
    private Exception e;
    @GuardedBy("mLock")
    private boolean c;
    @GuardedBy("mLock")
    private TResult d_3;

    @GuardedBy("mLock")
    private final void a() {
        v.a(!this.c, "Task is already complete");
    }

    // Hands this task to the queued listeners right away if it has already completed.
    private final void b() {
        synchronized (a) {
            if (!this.c) {
                return;
            }
        }
        b.a(this);
    }

    @Override
    public final b<TResult> a(a_2<TResult> listener) {
        return a(d.a, listener);
    }

    @Override
    public final b<TResult> a(Executor executor, a_2<TResult> listener) {
        b.a(new e(executor, listener));
        // The listener is queued before the completion check, so one added after completion still
        // runs.
        this.b();
        return this;
    }

    public final void a(Exception exception) {
        v.a(exception, "Exception must not be null");
        synchronized (a) {
            this.a();
            this.c = true;
            this.e = exception;
        }
        // Listeners are run outside the lock so their code never runs while it is held.
        b.a(this);
    }

    public final void a(TResult result) {
        synchronized (a) {
            this.a();
            this.c = true;
            this.d_3 = result;
        }
        b.a(this);
    }


    public final boolean b(Exception exception) {
        v.a(exception, "Exception must not be null");
        synchronized (a) {
            // Unlike the one-argument setters, a second completion is not an error here; it
            // returns false and leaves the first outcome in place.
            if (this.c) {
                return false;
            } else {
                this.c = true;
                this.e = exception;
            }
        }
        b.a(this);
        return true;
    }

    public final boolean b(TResult result) {
        synchronized (a) {
            if (this.c) {
                return false;
            } else {
                this.c = true;
                this.d_3 = result;
            }
        }
        b.a(this);
        return true;
    }
}
