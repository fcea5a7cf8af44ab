/*
 * Receives a device ID with true when it connects and false when it disconnects.
 */
package com.ti.eps.activation.navnet;

public interface DeviceConnectionListener 
{
	void deviceConnectionEvent(DeviceID deviceID, boolean connect);
}
