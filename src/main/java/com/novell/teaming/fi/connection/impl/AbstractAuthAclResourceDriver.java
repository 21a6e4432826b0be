package com.novell.teaming.fi.connection.impl;

import java.util.Map;

import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.fi.FIException;
import org.kablink.teaming.fi.auth.AuthException;
import org.kablink.teaming.fi.auth.AuthInfo;
import org.kablink.teaming.fi.auth.AuthSupport;
import org.kablink.teaming.fi.connection.acl.AclResourceDriver;
import org.kablink.teaming.fi.connection.acl.AclResourceSession;

/**
 * Only authenticated sessions are supported. The proxy mode, user mode and connection-test entry
 * points all throw UnsupportedOperationException.
 */
public abstract class AbstractAuthAclResourceDriver extends AbstractAclResourceDriver implements AuthSupport {
	
	/** 
	 * The proxy and user mode session methods are not supported; sessions are opened
	 * through openSessionWithAuthAndOwnerName().
	 */

	@Override
	public AclResourceSession openSessionProxyMode(String proxyUsername, String proxyPassword,
			Map<String,Object> properties) throws FIException, UncheckedIOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public AclResourceSession openSessionUserMode(
			Map<String, String> userId, String password)
			throws FIException, UncheckedIOException {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public AclResourceDriver.ConnectionTestStatus testConnection(String proxyUsername,
			String proxyPassword, String subPath) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Opens an authenticated session and sets the owner for it.
	 * @param netFolderRootOwnerDbId
	 * @param authInfo
	 * @throws AuthException
	 * @throws FIException
	 * @throws UncheckedIOException
	 */
	public AbstractAuthAclResourceSession openSessionWithAuthAndOwnerName(Long netFolderRootOwnerDbId, AuthInfo authInfo)
			throws AuthException, FIException, UncheckedIOException {
		// The subclass's openSessionWithAuth must return an AbstractAuthAclResourceSession, or
		// this cast throws ClassCastException. The owner is set only after the session is open.
		AbstractAuthAclResourceSession session = (AbstractAuthAclResourceSession) openSessionWithAuth(authInfo);
		session.setOwnerDbId(netFolderRootOwnerDbId);
		return session;
	}

}
