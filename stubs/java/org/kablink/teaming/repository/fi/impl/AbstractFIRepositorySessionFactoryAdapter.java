// Stand-in for the host application's AbstractFIRepositorySessionFactoryAdapter (not in this repository): only the members this project uses.
package org.kablink.teaming.repository.fi.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;
import javax.activation.FileTypeMap;

import org.kablink.teaming.domain.Binder;
import org.kablink.teaming.domain.DefinableEntity;
import org.kablink.teaming.repository.RepositoryUtil;
import org.kablink.teaming.repository.fi.FIRepositorySessionFactoryAdapter;

/**
 * Base of a repository whose files live behind a resource driver.
 */
public abstract class AbstractFIRepositorySessionFactoryAdapter implements FIRepositorySessionFactoryAdapter {

	/**
	 * Reads one file through a session on the binder's resource driver, opened on each
	 * getInputStream and closed with the stream. Read-only.
	 */
	public static abstract class AbstractFIRepositoryDataSource implements DataSource {
		protected FIRepositorySessionFactoryAdapter factory;
		protected Binder binder;
		protected DefinableEntity entry;
		protected String relativeFilePath;
		protected String versionName;
		protected Boolean isEncrypted;
		protected FileTypeMap fileMap;

		public AbstractFIRepositoryDataSource(FIRepositorySessionFactoryAdapter factory, Binder binder,
				DefinableEntity entry, String relativeFilePath, String versionName, Boolean isEncrypted,
				byte[] encryptionKey, FileTypeMap fileMap) {
			this.factory = factory;
			this.binder = binder;
			this.entry = entry;
			this.relativeFilePath = relativeFilePath;
			this.versionName = versionName;
			this.isEncrypted = isEncrypted;
			this.fileMap = fileMap;
		}

		@Override
		public InputStream getInputStream() throws IOException {
			if (Boolean.TRUE.equals(isEncrypted))
				throw new UnsupportedOperationException("This stand-in reads no encrypted file");
			return RepositoryUtil.readVersioned(factory.openSession(binder.getResourceDriverName()), binder, entry,
					relativeFilePath, versionName, null);
		}

		@Override
		public OutputStream getOutputStream() throws IOException {
			throw new IOException("Read-only data source: " + relativeFilePath);
		}

		@Override
		public String getContentType() {
			return (fileMap != null) ? fileMap.getContentType(relativeFilePath) : "application/octet-stream";
		}

		@Override
		public String getName() {
			return relativeFilePath;
		}
	}
}
