// Stand-in for the host application's ConfigurationException (not in this repository): only the members this project uses.
package org.kablink.teaming;

public class ConfigurationException extends RuntimeException {

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
