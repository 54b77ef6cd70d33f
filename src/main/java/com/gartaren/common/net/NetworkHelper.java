package com.gartaren.common.net;

import com.gartaren.common.log.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * This class is to simplify getting information about the network of the
 * system.
 * 
 */
public class NetworkHelper {
	private static final Logger L = new Logger(NetworkHelper.class);

	/**
	 * Returns a collection of {@link NetworkInterface}s
	 * 
	 * @return
	 */
	public static List<NetworkInterface> getNetworkInterfaces() {
		// On SocketException the list found so far is returned, possibly empty, never null.
		List<NetworkInterface> ifaces = new ArrayList<NetworkInterface>();

		try {
			Enumeration<NetworkInterface> ifaceEnum = NetworkInterface.getNetworkInterfaces();

			while (ifaceEnum.hasMoreElements()) {
				NetworkInterface iface = ifaceEnum.nextElement();
				ifaces.add(iface);
			}
		} catch (SocketException e) {
			L.e(e.getMessage());
			e.printStackTrace();
		}

		L.v("getNetworkInterfaces", ifaces.size(), "found");
		return ifaces;
	}

	/**
	 * Returns a collection of {@link InetAddress}es
	 * 
	 * @return
	 */
	public static List<InetAddress> getInetAddesses() {
		List<InetAddress> addrs = new ArrayList<InetAddress>();
		List<NetworkInterface> ifaces = getNetworkInterfaces();

		for (NetworkInterface iface : ifaces) {
			Enumeration<InetAddress> addrEnum = iface.getInetAddresses();
			while (addrEnum.hasMoreElements()) {
				InetAddress addr = addrEnum.nextElement();
				addrs.add(addr);
			}
		}

		L.v("getInetAddesses", addrs.size(), "found");
		return addrs;
	}

	/**
	 * Gets the device IP address
	 * 
	 * @return The first valid IPv4 address other than 127.0.0.1, or null
	 */
	public static String getIpAddress() {
		List<InetAddress> addrs = getInetAddesses();

		for (InetAddress addr : addrs) {
			// IPv6 host addresses fail the check below and are skipped.
			String ip = addr.getHostAddress().trim();

			if (!isValidIpAddress(ip))
				continue;

			// Loopback is skipped so the first other IPv4 address in interface order is returned;
			// null when none exists.
			if (!ip.equals("127.0.0.1"))
				return ip;
		}
		return null;
	}

	/**
	 * Check sequence of characters to make sure it is a valid IP address
	 * 
	 * @param value
	 * @return
	 */
	public static boolean isValidIpAddress(String value) {

		try {
			if (value == null || value.isEmpty()) {
				return false;
			}

			// split drops trailing empty strings, so "1.2.3.4." still yields four parts; the
			// endsWith check below rejects it.
			String[] parts = value.split("\\.");

			if (parts.length != 4) {
				return false;
			}

			for (String s : parts) {
				// Non-numeric or empty parts throw NumberFormatException and give false. A leading
				// sign is accepted, so "+1" passes.
				int i = Integer.parseInt(s);
				if ((i < 0) || (i > 255)) {
					return false;
				}
			}

			if (value.endsWith(".")) {
				return false;
			}
		} catch (NumberFormatException nfe) {
			return false;
		}

		return true;
	}
}
