/*
 * Collects, for tests, the raw messages the given classes log at FINE or above: the constructor
 * attaches this handler to each class's logger, any searches the collected text, and close
 * detaches it.
 */
package example;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.*;

/** Keeps what the given classes log (commons-logging over java.util.logging), down to debug, until closed. */
public class LogCapture extends Handler implements AutoCloseable {
	public final List<String> messages = new ArrayList<String>();
	/**
	 * Holding the loggers strongly stops java.util.logging from collecting them and dropping the
	 * FINE level.
	 */
	private final List<Logger> loggers = new ArrayList<Logger>();

	public LogCapture(Class<?>... classes) {
		for (Class<?> c : classes) {
			loggers.add(Logger.getLogger(c.getName()));
			loggers.get(loggers.size() - 1).setLevel(Level.FINE);
			loggers.get(loggers.size() - 1).addHandler(this);
		}
	}

	public synchronized void publish(LogRecord record) {
		messages.add(record.getMessage());
	}

	public synchronized boolean any(String part) {
		return messages.stream().anyMatch(m -> m.contains(part));
	}

	public void flush() {
	}

	public void close() {
		for (Logger logger : loggers) {
			logger.removeHandler(this);
			logger.setLevel(null);
		}
	}
}
