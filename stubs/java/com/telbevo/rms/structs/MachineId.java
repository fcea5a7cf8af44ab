/*
 * Stand-in for the licence manager's Java API, which cannot be had here. Written from its callers
 * in this project only.
 */
package com.telbevo.rms.structs;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The identity of this machine, as the licence manager locks licences to it.
 * <p>
 * collect() reads the machine: one numbered fingerprint per network interface that has a hardware
 * address (loopback left out, ordered by interface index), or a single one without interface
 * values when there is none. Each fingerprint holds the values of the lock criteria, one bit each
 * in a lock selector:
 * <ul>
 * <li>{@link #HOST_NAME} 0x004: the host name,</li>
 * <li>{@link #IP_ADDRESS} 0x008: the interface's first IPv4 address,</li>
 * <li>{@link #ETHERNET_ADDRESS} 0x010: the interface's hardware (MAC) address,</li>
 * <li>{@link #OPERATING_SYSTEM} 0x800: the operating system name and architecture.</li>
 * </ul>
 * Other bits are criteria this machine cannot give.
 */
public class MachineId {

    public static final int HOST_NAME = 0x004;
    public static final int IP_ADDRESS = 0x008;
    public static final int ETHERNET_ADDRESS = 0x010;
    public static final int OPERATING_SYSTEM = 0x800;

    private List<Map<Integer, String>> fingerprints;

    private int current = -1;

    /**
     * @param allocate asks for storage for the machine's values; the values are always kept here
     */
    public MachineId(boolean allocate) {
    }

    /**
     * Reads this machine's criteria into numbered fingerprints.
     */
    public void collect() throws Exception {
        Map<Integer, String> common = new TreeMap<Integer, String>();
        String host = InetAddress.getLocalHost().getHostName();
        if (host != null && host.length() > 0) {
            common.put(HOST_NAME, host);
        }
        common.put(OPERATING_SYSTEM, System.getProperty("os.name") + "/" + System.getProperty("os.arch"));

        List<NetworkInterface> nics = new ArrayList<NetworkInterface>();
        Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
        while (e != null && e.hasMoreElements()) {
            NetworkInterface nic = e.nextElement();
            if (!nic.isLoopback() && isRealAddress(nic.getHardwareAddress())) {
                nics.add(nic);
            }
        }
        Collections.sort(nics, new Comparator<NetworkInterface>() {
            public int compare(NetworkInterface a, NetworkInterface b) {
                return Integer.compare(a.getIndex(), b.getIndex());
            }
        });

        List<Map<Integer, String>> found = new ArrayList<Map<Integer, String>>();
        for (NetworkInterface nic : nics) {
            Map<Integer, String> fp = new TreeMap<Integer, String>(common);
            fp.put(ETHERNET_ADDRESS, hex(nic.getHardwareAddress()));
            for (Enumeration<InetAddress> a = nic.getInetAddresses(); a.hasMoreElements();) {
                byte[] ip = a.nextElement().getAddress();
                if (ip.length == 4) {
                    fp.put(IP_ADDRESS, InetAddress.getByAddress(ip).getHostAddress());
                    break;
                }
            }
            found.add(fp);
        }
        if (found.isEmpty()) {
            found.add(common);
        }
        fingerprints = found;
        current = -1;
    }

    public boolean isCollected() {
        return fingerprints != null;
    }

    /**
     * @return the number of numbered fingerprints collect() found
     */
    public int count() {
        return fingerprints == null ? 0 : fingerprints.size();
    }

    /**
     * Makes fingerprint index the current one.
     */
    public void select(int index) {
        current = index;
    }

    /**
     * @return the criteria of the selector that the current fingerprint has values for, 0 when
     *         none is selected
     */
    public int available(int selector) {
        int bits = 0;
        if (fingerprints != null && current >= 0 && current < fingerprints.size()) {
            for (Integer bit : fingerprints.get(current).keySet()) {
                bits |= bit & selector;
            }
        }
        return bits;
    }

    /**
     * @return the values of the current fingerprint for the criteria of the selector, in bit order
     */
    public Map<Integer, String> values(int selector) {
        Map<Integer, String> values = new LinkedHashMap<Integer, String>();
        if (available(selector) != 0) {
            for (Map.Entry<Integer, String> v : fingerprints.get(current).entrySet()) {
                if ((v.getKey() & selector) != 0) {
                    values.put(v.getKey(), v.getValue());
                }
            }
        }
        return values;
    }

    private static boolean isRealAddress(byte[] mac) {
        if (mac == null) {
            return false;
        }
        for (byte b : mac) {
            if (b != 0) {
                return true;
            }
        }
        return false;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
