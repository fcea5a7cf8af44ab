/*
 * A stand-in for the handheld link that cannot be had here (see NavNet).
 */
package com.ti.eps.navnet;

/**
 * What NavNet.getNodeInfo reports about a handheld: electronic id (hex digits), device code
 * (one byte), name and operating-system version.
 */
public final class NodeInfo
{
	String electronicId;
	int deviceCode;
	String name;
	Version version;

	public NodeInfo()
	{
	}

	public String getElectronicId()
	{
		return electronicId;
	}

	public int getDeviceCode()
	{
		return deviceCode;
	}

	public String getName()
	{
		return name;
	}

	public Version getVersion()
	{
		return version;
	}

	/**
	 * Operating-system version major.minor.build.
	 */
	public static final class Version
	{
		private final int major;
		private final int minor;
		private final int build;

		Version(int major, int minor, int build)
		{
			this.major = major;
			this.minor = minor;
			this.build = build;
		}

		public int getMajor()
		{
			return major;
		}

		public int getMinor()
		{
			return minor;
		}

		public int getBuild()
		{
			return build;
		}
	}
}
