package com.google.android.gms.common.internal;

/**
 * Stand-in for the play-services precondition checks.
 */
public final class v {

    public static void a(boolean expression, Object errorMessage) {
        if (!expression)
            throw new IllegalStateException(String.valueOf(errorMessage));
    }

    public static <T> T a(T reference, Object errorMessage) {
        if (reference == null)
            throw new NullPointerException(String.valueOf(errorMessage));
        return reference;
    }
}
