// Stand-in for the host's watching of a shared config file: run by a timer, it tells the listeners the new content of a changed file.
package org.kablink.teaming.util.sharedconfigfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

public class SharedConfigFileWatcher implements Runnable, InitializingBean {
	private static Log logger = LogFactory.getLog(SharedConfigFileWatcher.class);

	private String fileName;
	private Properties content;
	private List<PropertiesFileModificationListener> listeners;
	private long lastModified;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** The content the file is written with at start (the host's installer part); none leaves the file as it is. */
	public void setContent(Properties content) {
		this.content = content;
	}

	public void setListeners(List<PropertiesFileModificationListener> listeners) {
		this.listeners = listeners;
	}

	public void afterPropertiesSet() throws IOException {
		File file = new SharedConfigFile(fileName).getFile();
		if (content != null) {
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				content.store(out, null);
			}
		}
		lastModified = file.lastModified();
	}

	/** When the file's modification time has changed, loads it and passes it to each listener. */
	public void run() {
		File file = new SharedConfigFile(fileName).getFile();
		long modified = file.lastModified();
		if (modified == lastModified)
			return;
		lastModified = modified;
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
			for (PropertiesFileModificationListener listener : listeners)
				listener.propertiesFileModified(props);
		} catch (IOException | RuntimeException e) {
			// the timer's thread must live on for the next change
			logger.error("Cannot pass on the changes of '" + file + "'", e);
		}
	}
}
