/*
 * Tracks the devices NavNet reports, keyed both by DeviceID and by node handle, and answers
 * device-count and single-device queries for DeviceUtil. NavNet calls nodeNotificationCallback,
 * which maps the handle to one canonical instance and starts a thread per event. On arrival the
 * thread fetches node info with retries, turns the hex electronic ID into bytes, fills three
 * lookup maps and notifies listeners. On departure it removes the entries and notifies again. All
 * maps and lists are static, so every DeviceMgr instance shares them.
 */
package com.ti.eps.activation.navnet;

import com.ti.eps.activation.exception.ActException;
import com.ti.eps.navnet.ConnectionHandle;
import com.ti.eps.navnet.NavNet;
import com.ti.eps.navnet.NodeHandle;
import com.ti.eps.navnet.NodeInfo;
import com.ti.eps.navnet.NodeNotificationListener;
import com.ti.eps.navnet.OpHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

public final class DeviceMgr implements NodeNotificationListener
{
	private static List<DeviceConnectionListener> deviceConnectionListenerList = new ArrayList<DeviceConnectionListener>();
	
	private static Map<DeviceID, NodeHandle> deviceID2NodeHandle = 
		Collections.synchronizedMap(new HashMap<DeviceID, NodeHandle>());
	private static Map<NodeHandle, DeviceID> nodeHandle2DeviceID = 
		Collections.synchronizedMap(new HashMap<NodeHandle, DeviceID>());
	private static Map<NodeHandle, ConnectionHandle> node2Connection = 
		Collections.synchronizedMap(new HashMap<NodeHandle, ConnectionHandle>());
	
	/**
	 * Holds one canonical handle per node. Handles that are equal() resolve to the first one seen,
	 * so the synchronized(node) lock in stubbornGetNodeInfo is one object per node. Entries stay
	 * after the node leaves, so a returning handle resolves to the same instance.
	 */
	private static Vector<NodeHandle> normalNodeHandles = new Vector<NodeHandle>();
	
	/**
	 * Its size is the device count, and its entries feed getElectronicId and getVersion.
	 */
	private static Map<DeviceID, StaticDeviceInfo> deviceInfoMap = 
		Collections.synchronizedMap(new HashMap<DeviceID, StaticDeviceInfo>());
	
	private static final Logger LOG = Logger.getLogger(DeviceMgr.class.getName());	
	
	DeviceMgr() 
	{
	} // DeviceMgr

	public  void nodeNotificationCallback(NodeHandle node, int event) 
	{
		LOG.fine("nodeNotificationCallback(" + printableNodePtr(node) + ", " + event + ")");
		// Normalized on NavNet's calling thread before the worker starts, so every worker for a
		// node sees the same instance.
		final NodeHandle cachedNodeHandle = normalizeNodeHandle(node);
		final int cachedEvent = event;

		//
		// Do the work in a separate thread.
		//
		Thread notifyThread = new Thread() 
		{
            // Events run on separate threads with no ordering between them. An arrival can spend
            // up to about nine seconds in retries before it records the device.
            public void run( ) 
            {
            	NodeInfo nodeInfo = new NodeInfo();
            	
            	// Event 1 is a node arriving; anything else is a node leaving.
        		if(cachedEvent == 1)
        		{
        			// We need to turn the string electronic ID into a byte array.
        			//
        			int      result    = stubbornGetNodeInfo(cachedNodeHandle, nodeInfo);
        			if(result > 0)
        			{
            			// StaticDeviceInfo keeps the string form, while the bytes become the
            			// DeviceID used as a map key.
            			byte[]   eidAsBytes = eidStringToByteArray(nodeInfo.getElectronicId());
    
            			// The int device code is cut to its low byte. A byte not in the registry
            			// gives a null code and an 8-byte ID.
            			DeviceID deviceID   = new DeviceID(DBUSDeviceCode.find((byte)nodeInfo.getDeviceCode()),
    					                                   eidAsBytes);
            			
            	    	String eID = nodeInfo.getElectronicId();
            	        LOG.info( "Electronic ID: "+eID );
            			
    	                // The departure branch takes this same lock, which is the
    	                // synchronizedMap's own monitor. That keeps the three puts and the event
    	                // together as one step relative to a departure.
    	                synchronized(deviceID2NodeHandle)
    	                {
    	                    deviceID2NodeHandle.put(deviceID, cachedNodeHandle);
    	                    nodeHandle2DeviceID.put(cachedNodeHandle, deviceID);
    	                    deviceInfoMap.put(deviceID, new StaticDeviceInfo(nodeInfo));
    	                    
    	                    // Listeners run on this worker thread while the map lock is held.
    	                    fireDeviceConnectionEvent(deviceID, true);
    	                }
        			}
        			else
        			{
           	            LOG.severe( "Could not get the node info for node handle: "+printableNodePtr(cachedNodeHandle));
        			}
        		}
        		else
        		{
        			// Looked up before the lock. A handle that was never added gives null, and the
        			// removes below then change nothing for it.
        			DeviceID deadDeviceID = nodeHandle2DeviceID.get(cachedNodeHandle);
        			synchronized(deviceID2NodeHandle)
	                {
	                    nodeHandle2DeviceID.remove(cachedNodeHandle);
	                    deviceID2NodeHandle.remove(deadDeviceID);
	                    node2Connection.remove(cachedNodeHandle);
	                    deviceInfoMap.remove(deadDeviceID);
	                    
	                    if(deadDeviceID == null)
	                    {
            	            LOG.severe( "Removing a node handle that was never added to the nodeHandle2DeviceID map");
	                    }
	                    else
	                    {
		                    fireDeviceConnectionEvent(deadDeviceID, false);
	                    }
	                }
        		}
            }
        };
        notifyThread.start();
	}

	int getDeviceCount()
	{
		// Counts entries in deviceInfoMap, which an arrival adds to and a departure removes from.
		return deviceInfoMap.size();
	}
	
	// Assumes only one attached device
	String getElectronicId() throws ActException
	{
		String id = null;

		// The map's own lock keeps the notify threads from changing it during the read.
		synchronized(deviceInfoMap)
		{
			// Returns the ID of whichever entry the HashMap iterates first, or null if the map is
			// empty.
			Set<Map.Entry<DeviceID, StaticDeviceInfo>> entries = deviceInfoMap.entrySet();
			Iterator<Map.Entry<DeviceID, StaticDeviceInfo>> iter = entries.iterator();
			if(iter.hasNext())
			{
				Map.Entry<DeviceID, StaticDeviceInfo> entry = iter.next();
				StaticDeviceInfo info = entry.getValue();
				id = info.getElectronicId();		
			}
		}

		return id;
	}
	
	// Assumes only one attached device
	String getVersion() throws ActException
	{
		String ver = null;

		// Read under the map's lock, as in getElectronicId.
		synchronized(deviceInfoMap)
		{
			Set<Map.Entry<DeviceID, StaticDeviceInfo>> entries = deviceInfoMap.entrySet();
			Iterator<Map.Entry<DeviceID, StaticDeviceInfo>> iter = entries.iterator();
			if(iter.hasNext())
			{
				Map.Entry<DeviceID, StaticDeviceInfo> entry = iter.next();
				StaticDeviceInfo info = entry.getValue();
				// The version is the "major.minor.build" string that StaticDeviceInfo built.
				ver = info.getVersion();
			}
		}

		return ver;
	}

    /**
     * synchronized locks this DeviceMgr instance, while the list it walks is static. It is called
     * with the deviceID2NodeHandle lock already held.
     */
    private synchronized void fireDeviceConnectionEvent(DeviceID deviceID, boolean connect)
    {
        for (DeviceConnectionListener deviceConnectionListener : deviceConnectionListenerList)
		{
			deviceConnectionListener.deviceConnectionEvent(deviceID, connect);
		}	
    }

    /**
     * Static synchronized, so it locks the class. It does a linear scan with equals over every
     * handle ever seen.
     */
    private static synchronized NodeHandle normalizeNodeHandle(NodeHandle theNode)
    {

        // If we have a handle to an object that equals "theNode" then use that
        // handle instead.
        //
        for (NodeHandle normalNode : normalNodeHandles)
		{
            if (normalNode.equals(theNode))
			{
                return (normalNode);
            } // if
        } // for

        // "theNode" becomes the "normal" node handle.
        //
        normalNodeHandles.add(theNode);

        return (theNode);
    } // normalizeNodeHandle

    private static byte[] eidStringToByteArray(String eidAsString)
    {
        int numBytes = eidAsString.length() / 2;
        
        // An odd-length string gets a leading '0', so "ABC" becomes "0ABC" and yields
        // {0x0A,(byte)0xBC}. An empty string yields an empty array.
        if( (eidAsString.length() % 2) == 1)
        {
        	eidAsString = "0" + eidAsString;
        	numBytes++;
        }
        
        byte[] eidAsBytes = new byte[numBytes];


        for (int i = 0; i < numBytes; i++)
		{
            // Parses each pair high digit first, expecting '0'-'9' or uppercase 'A'-'F'.
            char aChar = eidAsString.charAt(i * 2);
	
			if('0' <= aChar && aChar <= '9')
			{
				eidAsBytes[i] = (byte)((aChar - '0') * 0x10);
			}
			else
			{
				eidAsBytes[i] = (byte)(((aChar - 'A') + 10) * 0x10); 
			}

            aChar = eidAsString.charAt((i * 2) + 1);

			if('0' <= aChar && aChar <= '9')
			{
				eidAsBytes[i] = (byte)(eidAsBytes[i] | (aChar - '0')); 
			}
			else
			{
				eidAsBytes[i] = (byte)(eidAsBytes[i] | ((aChar - 'A') + 10));
			}

        } // for

        return (eidAsBytes);
    } // eidStringToByteArray

    private static String printableNodePtr(NodeHandle node)
	{
		//
		// Prints the node's hashCode as a hex value.
		//
		return node != null ? Integer.toHexString(node.hashCode()) : "NULL";
	} // printableNodePtr

    /**
     * Calls getNodeInfo at most 10 times, sleeping one second between attempts only while the
     * result is -259 and tries remain. It returns the last result, which the caller treats as
     * success when positive.
     */
    private int stubbornGetNodeInfo(NodeHandle node, NodeInfo nodeInfo)
	{
    	OpHandle       opHandle;
    	// Retries while NavNet returns -259
    	int result = -259;
    	int retry  = 10;
    	
    	while (result == -259  && retry > 0)
		{
    		// Locks the canonical handle, so workers for the same node query NavNet one at a time.
    		// A fresh operation handle is made and destroyed on each attempt.
    		synchronized (node)
    		{
				opHandle = NavNet.createOperationHandle();
				LOG.fine("Calling NavNet.getNodeInfo node=" + printableNodePtr(node));
				result = NavNet.getNodeInfo(node, opHandle, nodeInfo);
				LOG.fine("NavNet.getNodeInfo node=" + printableNodePtr(node) + " returned result=" + result);
				NavNet.destroyOperationHandle(opHandle);
    		} // synchronized
			
			retry--;
			
			if(result == -259 && retry > 0)
			{
				try
				{
					Thread.sleep(1*1000);
				}
				catch(Exception e)
				{
					// Ignore
				}
			}
			
		}
		
		return(result);
	}

} // class DeviceMgr
