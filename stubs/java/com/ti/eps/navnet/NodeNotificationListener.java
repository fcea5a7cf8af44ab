/*
 * A stand-in for the handheld link that cannot be had here (see NavNet).
 */
package com.ti.eps.navnet;

/**
 * Told by NavNet when a handheld arrives (event 1) or leaves (any other event).
 */
public interface NodeNotificationListener
{
	void nodeNotificationCallback(NodeHandle node, int event);
}
