// Stand-in for the host application's SingletonViolationException (not in this repository): only the members this project uses.
package org.kablink.teaming;

public class SingletonViolationException extends RuntimeException {

	public SingletonViolationException(Class clazz) {
		super("An instance of " + clazz.getName() + " already exists");
	}
}
