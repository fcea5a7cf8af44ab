/*
 * A stand-in for the handheld link that cannot be had here (see NavNet).
 */
package com.ti.eps.navnet;

/**
 * Names one attached handheld. Handles with the same number are equal.
 */
public final class NodeHandle
{
	private final int id;

	NodeHandle(int id)
	{
		this.id = id;
	}

	public boolean equals(Object obj)
	{
		return (obj instanceof NodeHandle) && ((NodeHandle)obj).id == id;
	}

	public int hashCode()
	{
		return id;
	}

	public String toString()
	{
		return "node" + id;
	}
}
