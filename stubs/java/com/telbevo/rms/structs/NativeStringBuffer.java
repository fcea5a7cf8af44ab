/*
 * Stand-in for the licence manager's Java API, which cannot be had here. Written from its callers
 * in this project only.
 */
package com.telbevo.rms.structs;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A string the licence manager writes back to its caller, read with buffer.get(). size() is the
 * room the caller offers; a longer answer does not fit.
 */
public class NativeStringBuffer {

    private static final int SIZE = 256;

    public final AtomicReference<String> buffer = new AtomicReference<String>("");

    public int size() {
        return SIZE;
    }
}
