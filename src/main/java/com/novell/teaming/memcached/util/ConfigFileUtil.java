/*
 * Loads the shared memcached properties file, forwards change notifications to registered
 * listeners, and normalizes server list strings. The constructor allows a single instance. That
 * instance's propertiesFileModified passes the new properties to every listener added through the
 * static addModificationListener, in the order they were added.
 */
package com.novell.teaming.memcached.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.kablink.teaming.SingletonViolationException;
import org.kablink.teaming.util.Constants;
import org.kablink.teaming.util.SPropsUtil;
import org.kablink.teaming.util.sharedconfigfile.PropertiesFileModificationListener;
import org.kablink.teaming.util.sharedconfigfile.SharedConfigFile;
import org.kablink.util.PropsUtil;

public class ConfigFileUtil extends PropertiesFileModificationListener {
	private static Log logger = LogFactory.getLog(ConfigFileUtil.class);

	private static ConfigFileUtil instance = null;
	/**
	 * Copy-on-write list, so listeners can be added while a notification loop is iterating. That
	 * loop sees the snapshot taken when it began.
	 */
	private static CopyOnWriteArrayList<PropertiesFileModificationListener> listeners = new CopyOnWriteArrayList<PropertiesFileModificationListener>();
	
	public ConfigFileUtil() {
		// A second construction throws SingletonViolationException, and the static field keeps the
		// first instance.
		if (instance == null) {
			instance = this;
		}
		else {
			throw new SingletonViolationException(ConfigFileUtil.class);
		}
	}
	
	public static void addModificationListener(PropertiesFileModificationListener listener) {
		listeners.add(listener);
	}
	
	public static Properties loadProperties() throws IOException {
		// The file name comes from the property memcached.config.file.name, defaulting to
		// memcached.properties.
		SharedConfigFile scf = new SharedConfigFile(SPropsUtil.getString("memcached.config.file.name", "memcached.properties"));
		
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(scf.getFile()));
			Properties props = new Properties();
			props.load(is);
			logger.info("Loading the following properties from '" +
							scf.getFile().getAbsolutePath() + "'" + Constants.NEWLINE + PropsUtil.toStringML(props));
			return props;
		}
		finally {
			if (is != null) {
				// A failure while closing is ignored, so properties already loaded are still
				// returned. Open or read failures propagate as IOException.
				try {
					is.close();
				}
				catch(IOException ignore) {
					// ok
				}
			}
		}
	}
	
	public void propertiesFileModified(Properties props) {
		for (PropertiesFileModificationListener listener : listeners) {
			if (logger.isDebugEnabled())
				logger.debug("Invoking propertiesFileModified on '" + listener.getClass().getName() + "'");
			
			listener.propertiesFileModified(props);	
		}
	}
	
	public static String normalizeXmemcachedServerListString(String servers) {
		// Trims the ends, then collapses each run of space characters into one; tabs and other
		// whitespace are left as they are. Example: '  h1:11211   h2:11211 ' becomes 'h1:11211
		// h2:11211'. A null argument throws NullPointerException here.
		servers = servers.trim();
		
		// remove consecutive white spaces
		StringBuilder sb = new StringBuilder();
		boolean foundSpace = false;
		for (char c : servers.toCharArray()) {
			if (c == ' ') {
				if (!foundSpace) {
					// first space
					foundSpace = true;
					sb.append(c);
				}
				else {
					// consecutive space(s)
					continue;
				}
			}
			else {
				foundSpace = false;
				sb.append(c);
			}
		}
		servers = sb.toString();
		
		return servers;
	}
}
