// Stand-in for the host application's RepositorySessionFactory (not in this repository): only the members this project uses.
package org.kablink.teaming.repository;

import javax.activation.DataSource;
import javax.activation.FileTypeMap;

import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.domain.Binder;
import org.kablink.teaming.domain.DefinableEntity;

/**
 * Opens sessions on one file repository and tells what it supports.
 */
public interface RepositorySessionFactory {

	public void initialize() throws RepositoryServiceException, UncheckedIOException;

	public void shutdown();

	public RepositorySession openSession() throws RepositoryServiceException, UncheckedIOException;

	public boolean isVersionDeletionAllowed();

	public boolean supportVersioning();

	public boolean supportSmartCheckin();

	public DataSource getDataSourceVersioned(Binder binder, DefinableEntity entry, String relativeFilePath,
			String versionName, Boolean isEncrypted, byte[] encryptionKey, FileTypeMap fileMap)
			throws RepositoryServiceException, UncheckedIOException;
}
