// Stand-in for the host application's Constants (not in this repository): only the members this project uses.
package org.kablink.teaming.util;

public class Constants {
	public static final String NEWLINE = System.lineSeparator();
}
