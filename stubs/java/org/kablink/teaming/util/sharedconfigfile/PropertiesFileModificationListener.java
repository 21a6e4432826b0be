// Stand-in for the host application's PropertiesFileModificationListener (not in this repository): only the members this project uses.
package org.kablink.teaming.util.sharedconfigfile;

import java.util.Properties;

/**
 * Told the new content of a properties file that has been modified.
 */
public abstract class PropertiesFileModificationListener {
	public abstract void propertiesFileModified(Properties props);
}
