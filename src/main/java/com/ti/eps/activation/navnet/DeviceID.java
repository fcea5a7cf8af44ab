/*
 * Wraps a device's electronic ID as a fixed-length byte array: 14 bytes for the four NSpire codes
 * and 8 for any other or null code, zero-padded. The array is copied on the way in and on the way
 * out. equals and hashCode use the bytes alone and ignore the device code, which lets DeviceMgr
 * use the ID as a map key.
 */
package com.ti.eps.activation.navnet;

import java.util.Arrays;

public final class DeviceID
{
	private byte[] ID;
	private DBUSDeviceCode deviceCode;
	
	public DeviceID(byte[] ID)
	{
		this(null, ID);
	}
	
	public DeviceID(DBUSDeviceCode deviceCode, byte[] ID)
	{
		this.deviceCode = deviceCode;
		// setID reads deviceCode, so the code must be assigned first.
		this.setID(ID);
	}
	
	public byte[] getID()
	{
		byte[] copyID = new byte[this.ID.length];
		for( int i=0; i < this.ID.length; i++) 
		{
			copyID[i] = this.ID[i];
		}
		return copyID;
	}
	
	public DBUSDeviceCode getDeviceCode()
	{
		return(this.deviceCode);
	}
	
	private void setID(byte[] ID)
	{
		if( (deviceCode == DBUSDeviceCode.UNIT_NSPIRE_CAS) ||
			(deviceCode == DBUSDeviceCode.UNIT_NSPIRE) ||
			(deviceCode == DBUSDeviceCode.UNIT_NSPIRE_CAS_COLOR) ||
			(deviceCode == DBUSDeviceCode.UNIT_NSPIRE_COLOR))
		{
			this.ID = new byte[14];
		}
		else
		{
			this.ID = new byte[8];
		}
		
		// Copies the input into the front of the buffer, so a shorter input leaves trailing zeros.
		// An input longer than 8 or 14 bytes makes arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(ID, 0, this.ID, 0, ID.length);
	}
	
	public int hashCode()
	{
		int h = 0;
		
		for(byte element : this.ID) 
		{
			// Each byte shifts the total 4 bits, so {0x01,0x02} gives (1<<4)^2 = 18. With 14-byte
			// IDs the first six bytes are shifted out of the int and do not affect the hash.
			h <<= 4;
			h ^= element;
		}
		
		return h;
	}
	
	public boolean equals(Object obj)
    {
        if (this == obj)
        {
			return(true);
        }
        else if (!(obj instanceof DeviceID))
        {
        	return(false);
        }
        
        return(Arrays.equals(this.ID, ((DeviceID)obj).ID));
    }
	
    public String toString()
    {
    	StringBuffer buf = new StringBuffer();
	    byte val;
	
    	for(int i=0; i<this.ID.length; i++)
    	{
    		val = this.ID[i];
    		// Masking with 0xff reads the byte as unsigned, and the leading zero keeps two digits,
    		// so {0x0A,(byte)0xBC} prints as "0a bc".
    		if((0x000000ff & val) < 0x10)
    		{
    			buf.append("0");
    		}
    		buf.append(Integer.toHexString(0x000000ff & val));
    		if(i < (this.ID.length - 1))
        	{
        		buf.append(" ");
        	}  
    	}
    	
    	return(buf.toString());
    }
    
    public String getTransferToolDisplayID()
    {
    	StringBuffer buf = new StringBuffer();
    	int unsignedValue;
    	
    	for (byte val : ID)
    	{
    		unsignedValue = 0x000000ff & val;
    		if(unsignedValue < 0x10)
    		{
    			buf.append("0");
    		}
    		// {0x0A,(byte)0xBC} builds "0abc", and the return below turns it into "ABC".
    		buf.append(Integer.toHexString(unsignedValue));
    	}
    	
    	// The first hex digit is dropped.
    	return(buf.toString().substring(1).toUpperCase());
    }
}
