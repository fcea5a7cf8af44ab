/*
 * A stand-in for the handheld link that cannot be had here (see NavNet).
 */
package com.ti.eps.navnet;

/**
 * One operation on the link, from NavNet.createOperationHandle until NavNet.destroyOperationHandle.
 */
public final class OpHandle
{
	private final int id;

	OpHandle(int id)
	{
		this.id = id;
	}

	public String toString()
	{
		return "op" + id;
	}
}
