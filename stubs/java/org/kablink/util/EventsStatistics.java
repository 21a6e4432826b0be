// Stand-in for the host application's EventsStatistics (not in this repository): only the members this project uses.
package org.kablink.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * Count and total/min/max time (nanoseconds) per event name while enabled; disabled at first.
 */
public class EventsStatistics {
	private static class Stat {
		long count;
		long total;
		long min = Long.MAX_VALUE;
		long max;
	}

	private volatile boolean enabled = false;
	private final Map<String, Stat> stats = new TreeMap<String, Stat>();

	public boolean isEnabled() {
		return enabled;
	}

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	public synchronized void addEvent(String name, long nanos) {
		if (!enabled)
			return;
		Stat s = stats.get(name);
		if (s == null) {
			s = new Stat();
			stats.put(name, s);
		}
		s.count++;
		s.total += nanos;
		s.min = Math.min(s.min, nanos);
		s.max = Math.max(s.max, nanos);
	}

	public synchronized void clear() {
		stats.clear();
	}

	/** One line per event: count, total, average, min and max time in milliseconds. */
	public synchronized String asString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Stat> e : stats.entrySet()) {
			Stat s = e.getValue();
			sb.append(e.getKey())
				.append(": count=").append(s.count)
				.append(" total=").append(ms(s.total)).append("ms")
				.append(" avg=").append(ms(s.total / s.count)).append("ms")
				.append(" min=").append(ms(s.min)).append("ms")
				.append(" max=").append(ms(s.max)).append("ms")
				.append(System.lineSeparator());
		}
		return sb.toString();
	}

	private static String ms(long nanos) {
		return String.format("%.3f", nanos / 1000000.0);
	}
}
