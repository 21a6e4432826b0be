// Stand-in for the host application's FIRepositorySessionFactoryAdapter (not in this repository): only the members this project uses.
package org.kablink.teaming.repository.fi;

import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.fi.FIException;
import org.kablink.teaming.repository.RepositorySession;
import org.kablink.teaming.repository.RepositorySessionFactory;

/**
 * A repository whose files live behind a resource driver, so sessions are opened per driver name.
 */
public interface FIRepositorySessionFactoryAdapter extends RepositorySessionFactory {

	public RepositorySession openSession(String resourceDriverName) throws FIException, UncheckedIOException;
}
