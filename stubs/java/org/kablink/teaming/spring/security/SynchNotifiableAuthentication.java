// Stand-in for the host application's SynchNotifiableAuthentication (not in this repository): only the members this project uses.
package org.kablink.teaming.spring.security;

import org.springframework.security.Authentication;

/**
 * An authentication told, by the one who authenticated, when the signed-in user's record has been
 * brought up to date.
 */
public interface SynchNotifiableAuthentication extends Authentication {

	void synchDone();
}
