package com.ti.eps.activation.navnet;

import com.ti.eps.navnet.NodeInfo;

/**
 * Holds the info from the NodeInfo object that doesn't change.
 */
public final class StaticDeviceInfo
{
	private String name;
	private String electronicId;
	private String version;
	private boolean isCAS;
	private boolean isNON_CAS;
	
	private static final char VER_DELIM = '.';
	
	public StaticDeviceInfo(NodeInfo nodeInfo)
	{
		setName(nodeInfo.getName());
		setElectronicId(nodeInfo.getElectronicId());
		
		// The version string is major.minor.build, e.g. parts 3, 1 and 0 give "3.1.0".
		StringBuffer sb = new StringBuffer(50);
		sb.append(nodeInfo.getVersion().getMajor());
		sb.append(VER_DELIM);
		sb.append(nodeInfo.getVersion().getMinor());
		sb.append(VER_DELIM);
		sb.append(nodeInfo.getVersion().getBuild());
		setVersion(sb.toString());
		
		// Case-sensitive check of the first two ID characters: 0C or 0F is CAS, 0E or 10 is
		// non-CAS, and any other prefix leaves both flags false. An ID shorter than two characters
		// throws StringIndexOutOfBoundsException.
		setCAS( getElectronicId( ).substring( 0, 2 ).equals( "0C" ) || getElectronicId( ).substring( 0, 2 ).equals( "0F" ) );
		setNON_CAS( getElectronicId( ).substring( 0, 2 ).equals( "0E" ) || getElectronicId( ).substring( 0, 2 ).equals( "10" ) );
	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @return the electronicId
	 */
	public String getElectronicId()
	{
		return electronicId;
	}

	/**
	 * @param electronicId the electronicId to set
	 */
	public void setElectronicId(String electronicId)
	{
		this.electronicId = electronicId;
	}

	/**
	 * @return the isCAS
	 */
	public boolean isCAS()
	{
		return isCAS;
	}

	/**
	 * @param isCAS the isCAS to set
	 */
	public void setCAS( boolean isCAS )
	{
		this.isCAS = isCAS;
	}

	/**
	 * @return the isNON_CAS
	 */
	public boolean isNON_CAS()
	{
		return isNON_CAS;
	}

	/**
	 * @param isNON_CAS the isNON_CAS to set
	 */
	public void setNON_CAS( boolean isNON_CAS )
	{
		this.isNON_CAS = isNON_CAS;
	}

	/**
	 * @return the version
	 */
	public String getVersion()
	{
		return version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion( String version )
	{
		this.version = version;
	}

} // StaticDeviceInfo
