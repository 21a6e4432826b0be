// Stand-in for the host application's RepositorySession (not in this repository): only the members this project uses.
package org.kablink.teaming.repository;

import java.io.InputStream;
import java.io.OutputStream;

import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.domain.Binder;
import org.kablink.teaming.domain.DefinableEntity;

/**
 * A session on a file repository: the files of an entry in a binder, by relative path.
 */
public interface RepositorySession {

	public void close() throws RepositoryServiceException, UncheckedIOException;

	public String createVersioned(Binder binder, DefinableEntity entry, String relativeFilePath, InputStream in)
			throws RepositoryServiceException, UncheckedIOException;

	public void update(Binder binder, DefinableEntity entry, String relativeFilePath, InputStream in)
			throws RepositoryServiceException, UncheckedIOException;

	public void delete(Binder binder, DefinableEntity entry, String relativeFilePath)
			throws RepositoryServiceException, UncheckedIOException;

	public void delete(Binder binder) throws RepositoryServiceException, UncheckedIOException;

	public void readUnversioned(Binder binder, DefinableEntity entry, String relativeFilePath, OutputStream out)
			throws RepositoryServiceException, UncheckedIOException;

	public InputStream readUnversioned(Binder binder, DefinableEntity entry, String relativeFilePath)
			throws RepositoryServiceException, UncheckedIOException;

	public InputStream readVersioned(Binder binder, DefinableEntity entry, String relativeFilePath,
			String versionName, String latestVersionName) throws RepositoryServiceException, UncheckedIOException;

	public long getContentLengthUnversioned(Binder binder, DefinableEntity entry, String relativeFilePath)
			throws RepositoryServiceException, UncheckedIOException;

	public void move(Binder binder, DefinableEntity entry, String relativeFilePath, Binder destBinder,
			DefinableEntity destEntry, String destRelativeFilePath)
			throws RepositoryServiceException, UncheckedIOException;

	public int fileInfo(Binder binder, DefinableEntity entry, String relativeFilePath)
			throws RepositoryServiceException, UncheckedIOException;
}
