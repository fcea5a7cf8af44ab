/*
 * Defines a fixed set of device codes, each pairing a one-byte value with a display name, plus a
 * registry that maps a byte back to one instance. New instances come only from the constants and
 * from registerCode(byte, String). The static block loads most constants into the map, and find
 * looks bytes up there. The map is keyed by byte alone, so a later registration of a byte replaces
 * the earlier one. equals and hashCode also use only the byte, so distinct constants can be equal.
 * Every map access locks the map itself.
 */
package com.ti.eps.activation.navnet;

import java.util.HashMap;
import java.util.Map;

public final class DBUSDeviceCode 
{
	/**
	 * NONE, JAVA and PC_80 share byte 0x00 and so are equal to one another. NONE and JAVA are
	 * never put in the registry, so find((byte)0x00) yields PC_80.
	 */
	public static final DBUSDeviceCode NONE  = new DBUSDeviceCode((byte)0x00, "None");
	public static final DBUSDeviceCode JAVA  = new DBUSDeviceCode((byte)0x00, "Java");

	/**
	 * The four NSpire codes are the ones DeviceID compares by identity to choose a 14-byte ID. The
	 * registry holds these same instances, so codes obtained from find match them.
	 */
	public static final DBUSDeviceCode UNIT_NSPIRE_CAS  = new DBUSDeviceCode((byte)0x0E, "TI-NSpire CAS");
	public static final DBUSDeviceCode UNIT_NSPIRE      = new DBUSDeviceCode((byte)0x1E, "TI-NSpire");

	public static final DBUSDeviceCode UNIT_NSPIRE_CAS_COLOR  = new DBUSDeviceCode((byte)0x0F, "TI-NSpire CAS Color");
	public static final DBUSDeviceCode UNIT_NSPIRE_COLOR      = new DBUSDeviceCode((byte)0x1F, "TI-NSpire Color");

	public static final DBUSDeviceCode UNIT_73		= new DBUSDeviceCode((byte)0x74, "TI-73");         
	public static final DBUSDeviceCode UNIT_80  	= new DBUSDeviceCode((byte)0x80, "TI-80");         
	public static final DBUSDeviceCode UNIT_82 	    = new DBUSDeviceCode((byte)0x82, "TI-82");           
	public static final DBUSDeviceCode UNIT_83 	    = new DBUSDeviceCode((byte)0x83, "TI-83");           
	public static final DBUSDeviceCode UNIT_83PLUS	= new DBUSDeviceCode((byte)0x73, "TI-83 Plus");   
	public static final DBUSDeviceCode UNIT_85 	    = new DBUSDeviceCode((byte)0x85, "TI-85");          
	public static final DBUSDeviceCode UNIT_86 	    = new DBUSDeviceCode((byte)0x86, "TI-86");           
	/**
	 * UNIT_89 and UNIT_92 use bytes 0x98 and 0x89. Like every value above 0x7F these are negative
	 * as Java bytes, so getValue and hashCode return -104 and -119.
	 */
	public static final DBUSDeviceCode UNIT_89 	    = new DBUSDeviceCode((byte)0x98, "TI-89");          
	public static final DBUSDeviceCode UNIT_92 	    = new DBUSDeviceCode((byte)0x89, "TI-92");           
	public static final DBUSDeviceCode UNIT_92PLUS	= new DBUSDeviceCode((byte)0x88, "TI-92 Plus");   
	public static final DBUSDeviceCode UNIT_CBL2	= new DBUSDeviceCode((byte)0x42, "CBL 2");        
	public static final DBUSDeviceCode UNIT_PRESENTER	= new DBUSDeviceCode((byte)0x43, "TI-Presenter");        

	public static final DBUSDeviceCode PC_73		= new DBUSDeviceCode((byte)0x07, "PC To TI-73");  
	public static final DBUSDeviceCode PC_80  	    = new DBUSDeviceCode((byte)0x00, "PC To TI-80");  
	public static final DBUSDeviceCode PC_82  	    = new DBUSDeviceCode((byte)0x02, "PC To TI-82");  
	public static final DBUSDeviceCode PC_83  	    = new DBUSDeviceCode((byte)0x03, "PC To TI-83");  
	public static final DBUSDeviceCode PC_83PLUS	= new DBUSDeviceCode((byte)0x23, "PC To TI-83 Plus");  
	public static final DBUSDeviceCode PC_85  	    = new DBUSDeviceCode((byte)0x05, "PC To TI-85");  
	public static final DBUSDeviceCode PC_86  	    = new DBUSDeviceCode((byte)0x06, "PC To TI-86");  
	public static final DBUSDeviceCode PC_89  	    = new DBUSDeviceCode((byte)0x08, "PC To TI-89");  
	/**
	 * PC_92 and PC_92PLUS share 0x09 and compare equal. Only PC_92PLUS is registered, so
	 * find((byte)0x09) returns it and reports the 92 Plus name; MAC_92 and MAC_92PLUS work the
	 * same way with 0x19.
	 */
	public static final DBUSDeviceCode PC_92 	    = new DBUSDeviceCode((byte)0x09, "PC To TI-92");  
	public static final DBUSDeviceCode PC_92PLUS	= new DBUSDeviceCode((byte)0x09, "PC To TI-92 Plus");  
	public static final DBUSDeviceCode PC_CBL2    	= new DBUSDeviceCode((byte)0x32, "PC To CBL 2");  
	public static final DBUSDeviceCode PC_PRESENTER = new DBUSDeviceCode((byte)0x33, "PC To TI-Presenter");  

	public static final DBUSDeviceCode MAC_73		= new DBUSDeviceCode((byte)0x17, "Mac to TI-73");  
	public static final DBUSDeviceCode MAC_80  	    = new DBUSDeviceCode((byte)0x10, "Mac to TI-80");  
	public static final DBUSDeviceCode MAC_82  	    = new DBUSDeviceCode((byte)0x12, "Mac to TI-82");  
	public static final DBUSDeviceCode MAC_83  	    = new DBUSDeviceCode((byte)0x13, "Mac to TI-83");  
	/**
	 * MAC_83PLUS reuses PC_83PLUS's byte 0x23, and MAC_86, MAC_CBL2 and MAC_PRESENTER share 0x06,
	 * 0x32 and 0x33 with their PC codes. The static block registers the PC codes first, so for
	 * these bytes find returns the Mac instance.
	 */
	public static final DBUSDeviceCode MAC_83PLUS	= new DBUSDeviceCode((byte)0x23, "Mac to TI-83 Plus");  
	public static final DBUSDeviceCode MAC_85  	    = new DBUSDeviceCode((byte)0x15, "Mac to TI-85");  
	public static final DBUSDeviceCode MAC_86  	    = new DBUSDeviceCode((byte)0x06, "Mac to TI-86");  
	public static final DBUSDeviceCode MAC_89  	    = new DBUSDeviceCode((byte)0x18, "Mac to TI-89");  
	public static final DBUSDeviceCode MAC_92 	    = new DBUSDeviceCode((byte)0x19, "Mac to TI-92");  
	public static final DBUSDeviceCode MAC_92PLUS	= new DBUSDeviceCode((byte)0x19, "Mac to TI-92 Plus");  
	public static final DBUSDeviceCode MAC_CBL2  	= new DBUSDeviceCode((byte)0x32, "Mac to CBL 2");  
	public static final DBUSDeviceCode MAC_PRESENTER= new DBUSDeviceCode((byte)0x33, "Mac to TI-Presenter");  
	    
	// Data Members
	private byte value;
	private String name;
	
	/**
	 * The constructor does not register the new instance; only the static block and registerCode
	 * put instances in the map.
	 */
	private DBUSDeviceCode(byte value, String name)
	{
		this.value = value;
		this.name  = name;
	}

	//Accessors
	public byte getValue()
	{
		return this.value;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	/**
	 * Used only by registerCode to rename an existing instance, a change seen by every holder of
	 * it, public constants included.
	 */
	private void setName(String name) 
	{
		this.name = name;
	}
	
	//Helpers
    public String toString()
    {
        return this.name;
    }
    
    /**
     * From the byte alone, as equals is, so codes sharing a byte and renamed codes hash alike.
     */
    public int hashCode()
    {
        return this.value;
    }

    public boolean equals(Object obj)
    {
    	if(obj instanceof DBUSDeviceCode)
        {
        	// Compares bytes only, so PC_92.equals(PC_92PLUS) is true although the names differ.
        	return (((DBUSDeviceCode)obj).value == this.value); 
        }
        else
        {
        	return false;
        }
    }
		
    // Register New Codes Logic
    private static final Map<Byte, DBUSDeviceCode> codes = new HashMap<Byte, DBUSDeviceCode>();
    
    /**
     * This block and the codes field must stay below the constants, because static initializers
     * run in text order. If the block were moved above the map's declaration, registerCode would
     * find the map still null.
     */
    static
    {
    	registerCode(DBUSDeviceCode.UNIT_NSPIRE_CAS);
    	registerCode(DBUSDeviceCode.UNIT_NSPIRE);
    	
    	registerCode(DBUSDeviceCode.UNIT_73);
    	registerCode(DBUSDeviceCode.UNIT_80);   
    	registerCode(DBUSDeviceCode.UNIT_82);   
    	registerCode(DBUSDeviceCode.UNIT_83);   
    	registerCode(DBUSDeviceCode.UNIT_83PLUS);
    	registerCode(DBUSDeviceCode.UNIT_85);   
    	registerCode(DBUSDeviceCode.UNIT_86);   
    	registerCode(DBUSDeviceCode.UNIT_89);   
    	registerCode(DBUSDeviceCode.UNIT_92);   
    	registerCode(DBUSDeviceCode.UNIT_92PLUS);
    	registerCode(DBUSDeviceCode.UNIT_CBL2);
    	registerCode(DBUSDeviceCode.UNIT_PRESENTER);
    	
    	registerCode(DBUSDeviceCode.PC_73);       
    	registerCode(DBUSDeviceCode.PC_80);       
    	registerCode(DBUSDeviceCode.PC_82);       
    	registerCode(DBUSDeviceCode.PC_83);       
    	registerCode(DBUSDeviceCode.PC_83PLUS);  
    	registerCode(DBUSDeviceCode.PC_85);       
    	registerCode(DBUSDeviceCode.PC_86);       
    	registerCode(DBUSDeviceCode.PC_89);       
    	registerCode(DBUSDeviceCode.PC_92PLUS);  
    	registerCode(DBUSDeviceCode.PC_CBL2);
    	registerCode(DBUSDeviceCode.PC_PRESENTER);
    	
    	registerCode(DBUSDeviceCode.MAC_73);       
    	registerCode(DBUSDeviceCode.MAC_80);       
    	registerCode(DBUSDeviceCode.MAC_82);       
    	registerCode(DBUSDeviceCode.MAC_83);       
    	registerCode(DBUSDeviceCode.MAC_83PLUS);  
    	registerCode(DBUSDeviceCode.MAC_85);       
    	registerCode(DBUSDeviceCode.MAC_86);       
    	registerCode(DBUSDeviceCode.MAC_89);       
    	registerCode(DBUSDeviceCode.MAC_92PLUS);  
    	registerCode(DBUSDeviceCode.MAC_CBL2);  
    	registerCode(DBUSDeviceCode.MAC_PRESENTER);  
    	
    	registerCode(DBUSDeviceCode.UNIT_NSPIRE_CAS_COLOR);
    	registerCode(DBUSDeviceCode.UNIT_NSPIRE_COLOR);
    }
    
    private static void registerCode(DBUSDeviceCode deviceCode)
    {
    	synchronized(DBUSDeviceCode.codes)
    	{
    		// put replaces any instance already stored under the same byte, so registration order
    		// decides which one find returns.
    		DBUSDeviceCode.codes.put(Byte.valueOf(deviceCode.value), deviceCode);
    	}    		
    }
    
    /**
     * Returns the registered instance for the byte, creating and registering one if absent. If one
     * is present under another name, that same instance is renamed, so registerCode((byte)0x0E,
     * "X") makes UNIT_NSPIRE_CAS print as X.
     */
    public static DBUSDeviceCode registerCode(byte code, String name)
    {
    	// Held across the find and the registration, so two callers of one new byte get one instance.
    	synchronized(DBUSDeviceCode.codes)
    	{
    		// find takes the same monitor again; Java monitors are reentrant, so this nested lock
    		// does not block.
    		DBUSDeviceCode devCode = DBUSDeviceCode.find(code);

    		if(devCode == null)
    		{
    			devCode = new DBUSDeviceCode(code, name);
    			registerCode(devCode);
    		}
    		else if(!(devCode.getName().equals(name)))
    		{
    			devCode.setName(name);
    		}
    	
    		return devCode;
    	}
    }

    /**
     * Returns null for any byte not registered, such as 0x01. DeviceMgr passes that null straight
     * into a DeviceID, which then gets an 8-byte ID.
     */
    public static DBUSDeviceCode find(byte code)
    {
    	Object obj = null;
    	
    	synchronized(DBUSDeviceCode.codes)
    	{
    		obj = DBUSDeviceCode.codes.get(Byte.valueOf(code));
    	}
    	
    	if(obj == null)
    	{
    		// Should not happen
    		//
    		return null;
    	}
    	else if(obj instanceof DBUSDeviceCode)
    	{
    		return (DBUSDeviceCode)obj;
    	}
    	else
    	{
    		// Should not happen
    		//
    		return null;
    	}
    }


}
