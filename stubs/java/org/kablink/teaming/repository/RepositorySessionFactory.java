// Stand-in for the host application's RepositorySessionFactory (not in this repository): only the members this project uses.
package org.kablink.teaming.repository;

import javax.activation.DataSource;
import javax.activation.FileTypeMap;

import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.domain.Binder;
import org.kablink.teaming.domain.DefinableEntity;

/**
 * Opens sessions on one file repository.
 */
public interface RepositorySessionFactory {

	public RepositorySession openSession() throws RepositoryServiceException, UncheckedIOException;

	public DataSource getDataSourceVersioned(Binder binder, DefinableEntity entry, String relativeFilePath,
			String versionName, Boolean isEncrypted, byte[] encryptionKey, FileTypeMap fileMap)
			throws RepositoryServiceException, UncheckedIOException;
}
