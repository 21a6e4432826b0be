// Stand-in for the host application's AuthSupport (not in this repository): only the members this project uses.
package org.kablink.teaming.fi.auth;

import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.fi.FIException;
import org.kablink.teaming.fi.connection.acl.AclResourceSession;

/**
 * A driver that opens sessions from authentication information.
 */
public interface AuthSupport {

	public AuthInfo retrieveAuthInfo(String uuid) throws FIException, UncheckedIOException;

	public AclResourceSession openSessionWithAuth(AuthInfo authInfo)
			throws AuthException, FIException, UncheckedIOException;
}
