/*
 * Adapts a resource driver session to the repository session interface, so attachment storage
 * calls become file operations under the binder's resource path. Nearly every operation first
 * calls setPath on the shared ResourceSession and then acts on the object it returns, so calls on
 * one instance should not be interleaved across threads. There is no real versioning: version
 * names passed in are ignored, reads and lengths always refer to the current file, and checkin and
 * createVersioned hand back freshly generated random version names.
 */
package com.novell.teaming.repository.fi.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.domain.Binder;
import org.kablink.teaming.domain.DefinableEntity;
import org.kablink.teaming.fi.connection.ResourceSession;
import org.kablink.teaming.repository.RepositoryServiceException;
import org.kablink.teaming.repository.RepositorySession;
import org.kablink.teaming.repository.RepositorySessionFactory;
import org.kablink.teaming.repository.RepositoryUtil;
import org.kablink.teaming.repository.fi.FIRepositorySessionFactoryAdapter;
import org.springframework.util.FileCopyUtils;

public class FIRepositorySession implements RepositorySession {
	private FIRepositorySessionFactoryAdapter factory;
	/**
	 * Every file operation goes through this session, and close closes it.
	 */
	private ResourceSession rs;

	public FIRepositorySession(FIRepositorySessionFactoryAdapter factory, ResourceSession rs) {
		this.factory = factory;
		this.rs = rs;
	}
	
	protected ResourceSession getResourceSession() {
		return rs;
	}

	/**
	 * Returns a new random name on each call, so two checkins of the same file get different
	 * names, and no read method ever looks these names up.
	 */
	public String checkin(Binder binder, DefinableEntity entry, String relativeFilePath)
		throws RepositoryServiceException, UncheckedIOException {
		// No versioning support.
		return RepositoryUtil.generateRandomVersionName();
	}

	public void checkout(Binder binder, DefinableEntity entry, String relativeFilePath)
		throws RepositoryServiceException, UncheckedIOException {
		// No-op
	}

	public void close() throws RepositoryServiceException, UncheckedIOException {
		rs.close();
	}

	public String createVersioned(Binder binder, DefinableEntity entry, String relativeFilePath,
			InputStream in) throws RepositoryServiceException, UncheckedIOException {
		rs.setPath(binder.getResourcePath(), relativeFilePath).writeFile(in);
		return RepositoryUtil.generateRandomVersionName();
	}

	public void delete(Binder binder, DefinableEntity entry, String relativeFilePath) 
		throws RepositoryServiceException, UncheckedIOException {
		rs.setPath(binder.getResourcePath(), relativeFilePath).delete();
	}

	/**
	 * Only the binder's resource path is set, so the delete targets the binder's whole resource
	 * location rather than one file.
	 */
	public void delete(Binder binder) throws RepositoryServiceException, UncheckedIOException {
		rs.setPath(binder.getResourcePath()).delete();
	}

	public void deleteVersion(Binder binder, DefinableEntity entry, String relativeFilePath,
			String versionName) throws RepositoryServiceException, UncheckedIOException {
		// Support for versioning not available.
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns 0 when the file exists at the binder's resource path and 2 otherwise; it never
	 * produces any other value.
	 */
	public int fileInfo(Binder binder, DefinableEntity entry, String relativeFilePath)
		throws RepositoryServiceException, UncheckedIOException {
		if (rs.setPath(binder.getResourcePath(), relativeFilePath).exists())
			return 0;
		else
			return 2;
	}

	public long getContentLengthUnversioned(Binder binder, DefinableEntity entry,
			String relativeFilePath) throws RepositoryServiceException, UncheckedIOException {
		return rs.setPath(binder.getResourcePath(), relativeFilePath).getContentLength();
	}

	public long getContentLengthVersioned(Binder binder, DefinableEntity entry,
			String relativeFilePath, String versionName) throws RepositoryServiceException, 
			UncheckedIOException {
		// Support for versioning is not available.  If using Resource Driver, there is no such 
		// thing as versioning.  Just use the content length of the whole file.
		return getContentLengthUnversioned(binder, entry, relativeFilePath);
	}

	/**
	 * The source path is set on the session, and the destination binder's resource path and
	 * relative path are passed to move.
	 */
	public void move(Binder binder, DefinableEntity entry, String relativeFilePath,
			Binder destBinder, DefinableEntity destEntry, String destRelativeFilePath) 
			throws RepositoryServiceException, UncheckedIOException {
		rs.setPath(binder.getResourcePath(), relativeFilePath).move(
				destBinder.getResourcePath(), destRelativeFilePath);
	}

	public void readUnversioned(Binder binder, DefinableEntity entry, String relativeFilePath, 
			OutputStream out) throws RepositoryServiceException, UncheckedIOException {

		try {
		// FileCopyUtils.copy closes both the input stream and out when it finishes, so out cannot
		// be written to afterwards; an IOException during the copy is rethrown unchecked.
		FileCopyUtils.copy(readUnversioned(binder, entry, relativeFilePath), out);
	} catch (IOException e) {
		throw new UncheckedIOException(e);
	}
	}

	public InputStream readUnversioned(Binder binder, DefinableEntity entry, String relativeFilePath) 
		throws RepositoryServiceException, UncheckedIOException {
		return rs.setPath(binder.getResourcePath(), relativeFilePath).readFile();
	}

	public void readVersioned(Binder binder, DefinableEntity entry, String relativeFilePath, 
			String versionName, String latestVersionName, OutputStream out) throws 
			RepositoryServiceException, UncheckedIOException {
		// Support for versioning is not available.  If using Resource Driver, there is no such 
		// thing as versioning.  Just read the whole file.
		readUnversioned(binder, entry, relativeFilePath, out);
	}

	/**
	 * Both version arguments are ignored, and the caller gets the current file's stream and must
	 * close it.
	 */
	public InputStream readVersioned(Binder binder, DefinableEntity entry, String relativeFilePath, 
			String versionName, String latestVersionName) 
			throws RepositoryServiceException, UncheckedIOException {
		return readUnversioned(binder, entry, relativeFilePath);
	}

	public void uncheckout(Binder binder, DefinableEntity entry, String relativeFilePath) 
		throws RepositoryServiceException, UncheckedIOException {
		// No-op
	}

	/**
	 * Writes through the same call as createVersioned but returns no version name.
	 */
	public void update(Binder binder, DefinableEntity entry, String relativeFilePath, InputStream in) 
		throws RepositoryServiceException, UncheckedIOException {
		rs.setPath(binder.getResourcePath(), relativeFilePath).writeFile(in);
	}

	public RepositorySessionFactory getFactory() {
		return factory;
	}

	public void createUnversioned(Binder binder, DefinableEntity entry, String relativeFilePath,
			 InputStream in) throws RepositoryServiceException, UncheckedIOException {
		// The random version name that createVersioned produces is dropped.
		createVersioned(binder, entry, relativeFilePath, in);
	}
}
