/*
 * Holds the last trail mode received in a static atomic, so the network handler can write it and
 * other threads can read it without locking. It is 0 until a payload arrives.
 */
package com.belviza.betterarrow.network;

import java.util.concurrent.atomic.AtomicInteger;

public final class ArrowTrailModeSync {
    private ArrowTrailModeSync() {
    }

    private static final AtomicInteger MODE = new AtomicInteger(0);

    public static int get() {
        return MODE.get();
    }

    public static void set(int mode) {
        MODE.set(mode);
    }
}
