/*
 * Stand-in for the licence manager's Java API, which cannot be had here. Written from its callers
 * in this project only.
 */
package com.telbevo.rms;

/**
 * The licence-code helper. The project only creates it and calls none of its members.
 */
public class LSDCODEAPIHelper {
}
