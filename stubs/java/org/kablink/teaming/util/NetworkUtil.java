// Stand-in for the host application's NetworkUtil (not in this repository): only the members this project uses.
package org.kablink.teaming.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtil {
	/**
	 * The first IPv4 address of an interface that is up and not loopback; the loopback address when
	 * there is none.
	 */
	public static String getLocalHostIPv4Address() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				if (!ni.isUp() || ni.isLoopback())
					continue;
				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (address instanceof Inet4Address && !address.isLoopbackAddress())
						return address.getHostAddress();
				}
			}
		} catch (SocketException e) {
			// fall back to loopback
		}
		return "127.0.0.1";
	}
}
