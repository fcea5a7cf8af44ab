/*
 * Stand-in for the licence manager's Java API, which cannot be had here. Written from its callers
 * in this project only.
 */
package com.telbevo.rms.structs;

/**
 * An int the licence manager writes back to its caller.
 */
public class Int32Buffer {

    private int value;

    public int get() {
        return value;
    }

    public void set(int value) {
        this.value = value;
    }
}
