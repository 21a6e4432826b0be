package com.novell.teaming.fi.connection.file;

import com.novell.teaming.fi.connection.impl.AbstractResourceDriver;

import java.io.File;

import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.fi.FIException;
import org.kablink.teaming.fi.InitializeException;
import org.kablink.teaming.fi.connection.ResourceSession;

/**
 * A resource driver over a directory tree on this machine. The root path is the directory; a
 * resource path names a file or directory under it.
 */
public class FileResourceDriver extends AbstractResourceDriver {

	/**
	 * The root directory is created when it is missing.
	 */
	@Override
	public void initialize() throws InitializeException, UncheckedIOException {
		if (rootPath == null || rootPath.trim().isEmpty())
			throw new InitializeException("fi.error.root.path.missing", getName());
		File root = new File(rootPath);
		if (!root.isDirectory() && !root.mkdirs())
			throw new InitializeException("fi.error.root.path.not.directory", getName(), rootPath);
		super.initialize();
	}

	@Override
	public ResourceSession openSession() throws FIException, UncheckedIOException {
		return new FileResourceSession(this);
	}

	/**
	 * The file or directory that a resource path names.
	 */
	protected File getFile(String normalizedResourcePath) {
		return normalizedResourcePath.isEmpty() ? new File(rootPath) : new File(rootPath, normalizedResourcePath);
	}
}
