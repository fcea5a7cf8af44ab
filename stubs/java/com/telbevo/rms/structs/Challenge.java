/*
 * Stand-in for the licence manager's Java API, which cannot be had here. Written from its callers
 * in this project only.
 */
package com.telbevo.rms.structs;

/**
 * The challenge a licence may be added with. The project always passes none.
 */
public class Challenge {
}
