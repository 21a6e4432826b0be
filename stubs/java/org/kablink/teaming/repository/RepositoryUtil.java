// Stand-in for the host application's RepositoryUtil (not in this repository): only the members this project uses.
package org.kablink.teaming.repository;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.domain.Binder;
import org.kablink.teaming.domain.DefinableEntity;
import org.kablink.teaming.domain.VersionAttachment;
import org.kablink.teaming.repository.fi.FIRepositorySessionFactoryAdapter;
import org.kablink.teaming.util.SpringContextUtil;

public class RepositoryUtil {

	/**
	 * A new unique name each call, for repositories that keep no versions.
	 */
	public static String generateRandomVersionName() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Opens the version's content from the repository named by the attachment: the bean of that name,
	 * a RepositorySessionFactory (for a resource-driver repository, the session is on the binder's
	 * driver). The session is closed when the returned stream is.
	 */
	public static InputStream readVersioned(VersionAttachment vAtt, Binder binder, DefinableEntity entity,
			String versionName, String latestVersionName) throws RepositoryServiceException, UncheckedIOException {
		RepositorySessionFactory factory = (RepositorySessionFactory) SpringContextUtil.getBean(vAtt.getRepositoryName());
		RepositorySession session;
		if (factory instanceof FIRepositorySessionFactoryAdapter)
			session = ((FIRepositorySessionFactoryAdapter) factory).openSession(binder.getResourceDriverName());
		else
			session = factory.openSession();
		return readVersioned(session, binder, entity, vAtt.getFileItem().getName(), versionName, latestVersionName);
	}

	/** Reads the version through the session, which is closed when the returned stream is. */
	public static InputStream readVersioned(final RepositorySession session, Binder binder, DefinableEntity entity,
			String relativeFilePath, String versionName, String latestVersionName) {
		InputStream in;
		try {
			in = session.readVersioned(binder, entity, relativeFilePath, versionName, latestVersionName);
		} catch (RuntimeException e) {
			session.close();
			throw e;
		}
		return new FilterInputStream(in) {
			@Override
			public void close() throws IOException {
				try {
					super.close();
				} finally {
					session.close();
				}
			}
		};
	}
}
