// Stand-in for the host application's FileStore (not in this repository): only the members this project uses.
package org.kablink.teaming.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files kept under one root folder, addressed by paths relative to it.
 */
public class FileStore {
	private final String rootPath;

	public FileStore(String rootPath) {
		if (rootPath == null)
			throw new IllegalArgumentException("File store root path must be specified");
		this.rootPath = rootPath;
	}

	public String getRootPath() {
		return rootPath;
	}

	public File getFile(String relativePath) {
		return new File(rootPath, relativePath);
	}

	public void writeFile(String relativePath, InputStream content) throws IOException {
		File file = getFile(relativePath);
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs())
			throw new IOException("Cannot create directory " + parent);
		try (OutputStream out = new FileOutputStream(file)) {
			content.transferTo(out);
		}
	}
}
