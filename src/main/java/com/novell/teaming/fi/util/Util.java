package com.novell.teaming.fi.util;

import java.util.concurrent.atomic.AtomicLong;

public class Util {

	private static final AtomicLong counter = new AtomicLong();

	/**
	 * A new id on each call, safe as a file name: the driver name with characters other than
	 * letters, digits, '.', '_' and '-' replaced by '_', then the time in milliseconds and a count,
	 * e.g. "myDriver-1700000000000-3".
	 */
	public static String newWorkID(String driverName) {
		String prefix = (driverName == null) ? "" : driverName.replaceAll("[^A-Za-z0-9._-]", "_");
		return prefix + "-" + System.currentTimeMillis() + "-" + counter.incrementAndGet();
	}
}
