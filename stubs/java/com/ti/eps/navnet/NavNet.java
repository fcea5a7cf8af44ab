/*
 * A stand-in for the handheld link that cannot be had here. No USB link is driven: the handhelds
 * named by the system property navnet.devices are the attached ones, and none is attached when it
 * is unset or empty. Each entry is
 *     electronicId:deviceCode:major.minor.build[:name]
 * with the electronic id in hex digits and the device code as a hex byte (e.g. 0F or 0x73);
 * several entries are separated by ','. Example:
 *     -Dnavnet.devices=0C1B2C3D4E5F6071:0F:4.5.0
 */
package com.ti.eps.navnet;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Static entry points of the link. Results: 1 is success, negative values are errors.
 */
public final class NavNet
{
	private static final Logger LOG = Logger.getLogger(NavNet.class.getName());

	public static final String DEVICES_PROPERTY = "navnet.devices";

	private static final int OK = 1;
	private static final int ERR_ALREADY_INITIALIZED = -287;
	private static final int ERR_NOT_INITIALIZED = -288;
	private static final int ERR_BAD_ARGUMENT = -289;
	private static final int ERR_NO_SUCH_NODE = -290;
	private static final int ERR_NO_SUCH_OPERATION = -291;

	private static final int EVENT_ARRIVAL = 1;

	// Log levels: an entry is written when its level is at most the -d level given to init.
	private static final int LOG_ERROR = 1;
	private static final int LOG_INFO = 2;
	private static final int LOG_DEBUG = 5;

	private static boolean initialized = false;
	private static Map<NodeHandle, NodeInfo> attached = new LinkedHashMap<NodeHandle, NodeInfo>();
	private static List<NodeNotificationListener> listeners = new ArrayList<NodeNotificationListener>();
	private static Set<OpHandle> liveOps = new HashSet<OpHandle>();
	private static int nextOpId = 1;
	private static PrintWriter logWriter = null;
	private static int logLevel = LOG_INFO;

	private NavNet()
	{
	}

	/**
	 * Options: "-d level" (log level), "-l path" (log file, quoted when it has spaces), "-c n"
	 * (accepted, no effect here). Reads the attached handhelds from navnet.devices.
	 * 
	 * @return 1, -287 when already initialized, -289 for a bad option or device setting
	 */
	public static synchronized int init(String options)
	{
		if (initialized)
		{
			log(LOG_INFO, "init called again: already initialized");
			return ERR_ALREADY_INITIALIZED;
		}
		List<String> args = splitOptions(options == null ? "" : options);
		int level = LOG_INFO;
		String logFile = null;
		for (int i = 0; i < args.size(); i++)
		{
			String opt = args.get(i);
			if (("-d".equals(opt) || "-l".equals(opt) || "-c".equals(opt)) && i + 1 < args.size())
			{
				String value = args.get(++i);
				if ("-d".equals(opt))
				{
					try
					{
						level = Integer.parseInt(value);
					}
					catch (NumberFormatException e)
					{
						LOG.severe("NavNet: bad log level " + value);
						return ERR_BAD_ARGUMENT;
					}
				}
				else if ("-l".equals(opt))
				{
					logFile = value;
				}
			}
			else
			{
				LOG.severe("NavNet: bad option " + opt + " in " + options);
				return ERR_BAD_ARGUMENT;
			}
		}

		logLevel = level;
		if (logFile != null)
		{
			try
			{
				logWriter = new PrintWriter(new FileWriter(logFile, true), true);
			}
			catch (IOException e)
			{
				LOG.warning("NavNet: cannot open log file " + logFile + ": " + e.getMessage());
			}
		}
		log(LOG_INFO, "init " + options);

		Map<NodeHandle, NodeInfo> devices = new LinkedHashMap<NodeHandle, NodeInfo>();
		String setting = System.getProperty(DEVICES_PROPERTY, "").trim();
		int nodeId = 1;
		for (String entry : setting.split(","))
		{
			if (entry.trim().isEmpty())
			{
				continue;
			}
			NodeInfo info = parseDevice(entry.trim(), nodeId);
			if (info == null)
			{
				log(LOG_ERROR, "bad " + DEVICES_PROPERTY + " entry: " + entry);
				LOG.severe("NavNet: bad " + DEVICES_PROPERTY + " entry '" + entry
						+ "', expected electronicId:deviceCode:major.minor.build[:name]");
				closeLog();
				return ERR_BAD_ARGUMENT;
			}
			devices.put(new NodeHandle(nodeId++), info);
		}
		attached = devices;
		initialized = true;
		log(LOG_INFO, "attached handhelds: " + attached.size());
		return OK;
	}

	/**
	 * Forgets the listeners and closes the log.
	 * 
	 * @return 1, or -288 when not initialized
	 */
	public static synchronized int shutdown()
	{
		if (!initialized)
		{
			return ERR_NOT_INITIALIZED;
		}
		log(LOG_INFO, "shutdown");
		initialized = false;
		listeners.clear();
		liveOps.clear();
		attached = new LinkedHashMap<NodeHandle, NodeInfo>();
		closeLog();
		return OK;
	}

	/**
	 * Adds the listener and, as the link finds them, announces each attached handheld to it as an
	 * arrival on a thread of the link's own.
	 * 
	 * @return 1, or -288 when not initialized
	 */
	public static synchronized int registerNotifyCallback(final NodeNotificationListener listener)
	{
		if (!initialized)
		{
			return ERR_NOT_INITIALIZED;
		}
		listeners.add(listener);
		final List<NodeHandle> nodes = new ArrayList<NodeHandle>(attached.keySet());
		log(LOG_DEBUG, "registerNotifyCallback: announcing " + nodes.size() + " handheld(s)");
		Thread announcer = new Thread("NavNet-notify")
		{
			public void run()
			{
				for (NodeHandle node : nodes)
				{
					log(LOG_INFO, "arrival " + node);
					listener.nodeNotificationCallback(node, EVENT_ARRIVAL);
				}
			}
		};
		announcer.setDaemon(true);
		announcer.start();
		return OK;
	}

	public static synchronized OpHandle createOperationHandle()
	{
		OpHandle op = new OpHandle(nextOpId++);
		liveOps.add(op);
		return op;
	}

	/**
	 * @return 1, or -291 when the handle is not live
	 */
	public static synchronized int destroyOperationHandle(OpHandle opHandle)
	{
		return liveOps.remove(opHandle) ? OK : ERR_NO_SUCH_OPERATION;
	}

	/**
	 * Fills nodeInfo with what the attached handheld reports.
	 * 
	 * @return 1, -288 when not initialized, -291 for a dead operation handle, -290 for a node that
	 *         is not attached
	 */
	public static synchronized int getNodeInfo(NodeHandle node, OpHandle opHandle, NodeInfo nodeInfo)
	{
		if (!initialized)
		{
			return ERR_NOT_INITIALIZED;
		}
		if (!liveOps.contains(opHandle))
		{
			log(LOG_ERROR, "getNodeInfo " + node + ": operation handle " + opHandle + " is not live");
			return ERR_NO_SUCH_OPERATION;
		}
		NodeInfo info = attached.get(node);
		if (info == null)
		{
			log(LOG_ERROR, "getNodeInfo " + node + ": not attached");
			return ERR_NO_SUCH_NODE;
		}
		nodeInfo.electronicId = info.electronicId;
		nodeInfo.deviceCode = info.deviceCode;
		nodeInfo.name = info.name;
		nodeInfo.version = info.version;
		log(LOG_DEBUG, "getNodeInfo " + node + ": id " + info.electronicId + ", code " + info.deviceCode);
		return OK;
	}

	/**
	 * Parses electronicId:deviceCode:major.minor.build[:name]; null when malformed.
	 */
	private static NodeInfo parseDevice(String entry, int nodeId)
	{
		String[] parts = entry.split(":");
		if (parts.length < 3 || parts.length > 4)
		{
			return null;
		}
		String eid = parts[0].trim().toUpperCase();
		String code = parts[1].trim();
		if (code.startsWith("0x") || code.startsWith("0X"))
		{
			code = code.substring(2);
		}
		String[] ver = parts[2].trim().split("\\.");
		if (!eid.matches("[0-9A-F]+") || !code.matches("[0-9A-Fa-f]{1,2}") || ver.length != 3)
		{
			return null;
		}
		NodeInfo info = new NodeInfo();
		try
		{
			info.version = new NodeInfo.Version(Integer.parseInt(ver[0]), Integer.parseInt(ver[1]),
					Integer.parseInt(ver[2]));
		}
		catch (NumberFormatException e)
		{
			return null;
		}
		info.electronicId = eid;
		info.deviceCode = Integer.parseInt(code, 16);
		info.name = parts.length == 4 ? parts[3].trim() : "Handheld " + nodeId;
		return info;
	}

	/**
	 * Splits on blanks; a double-quoted part is kept whole without its quotes.
	 */
	private static List<String> splitOptions(String options)
	{
		List<String> args = new ArrayList<String>();
		StringBuilder current = null;
		boolean quoted = false;
		for (char c : options.toCharArray())
		{
			if (c == '"')
			{
				quoted = !quoted;
				if (current == null)
				{
					current = new StringBuilder();
				}
			}
			else if (Character.isWhitespace(c) && !quoted)
			{
				if (current != null)
				{
					args.add(current.toString());
					current = null;
				}
			}
			else
			{
				if (current == null)
				{
					current = new StringBuilder();
				}
				current.append(c);
			}
		}
		if (current != null)
		{
			args.add(current.toString());
		}
		return args;
	}

	/**
	 * One CSV line per entry: time, level, message.
	 */
	private static synchronized void log(int level, String message)
	{
		if (logWriter != null && level <= logLevel)
		{
			logWriter.println(LocalDateTime.now() + "," + level + ",\"" + message.replace("\"", "\"\"") + "\"");
		}
	}

	private static void closeLog()
	{
		if (logWriter != null)
		{
			logWriter.close();
			logWriter = null;
		}
	}
}
