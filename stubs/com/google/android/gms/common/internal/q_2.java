package com.google.android.gms.common.internal;

/**
 * Stand-in for the Play services null check that AccountCache calls, which is not rebuilt here.
 */
public final class q_2 {

    /**
     * Throws NullPointerException for null, else returns its argument.
     */
    public static <T> T k(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
