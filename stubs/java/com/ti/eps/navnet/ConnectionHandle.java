/*
 * A stand-in for the handheld link that cannot be had here (see NavNet).
 */
package com.ti.eps.navnet;

/**
 * A connection to a handheld. The stand-in opens none; callers only name the type.
 */
public final class ConnectionHandle
{
	private ConnectionHandle()
	{
	}
}
