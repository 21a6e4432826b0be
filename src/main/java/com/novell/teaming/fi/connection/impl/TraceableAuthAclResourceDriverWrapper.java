/*
 * Decorates an auth-capable ACL resource driver. Each method logs the call, labelled with the
 * wrapped driver's name, forwards it to that driver and, for many value-returning methods, logs
 * the result. Password arguments are written as **** and never appear in messages.
 * openSessionProxyMode and openSessionUserMode wrap the sessions they get back in
 * TraceableAclResourceSessionWrapper, with this driver as the session's driver, so those sessions
 * are traced too and may register with TraceableUtil. openSession and openSessionWithAuth return
 * the wrapped driver's session unwrapped.
 */
package com.novell.teaming.fi.connection.impl;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.domain.ResourceDriverConfig;
import org.kablink.teaming.fi.FIException;
import org.kablink.teaming.fi.InitializeException;
import org.kablink.teaming.fi.auth.AuthException;
import org.kablink.teaming.fi.auth.AuthInfo;
import org.kablink.teaming.fi.connection.ResourceSession;
import org.kablink.teaming.fi.connection.acl.AclItemPermissionMapper;
import org.kablink.teaming.fi.connection.acl.AclItemPrincipalMapper;
import org.kablink.teaming.fi.connection.acl.AclResourceDriver;
import org.kablink.teaming.fi.connection.acl.AclResourceSession;
import org.kablink.teaming.security.function.WorkAreaOperation;

public class TraceableAuthAclResourceDriverWrapper extends AbstractAuthAclResourceDriver {

	/**
	 * Declared as AclResourceDriver even though the constructor only accepts
	 * AbstractAuthAclResourceDriver. The auth methods below cast it back, which holds as long as
	 * the field still holds the constructor's argument.
	 */
	protected AclResourceDriver original;

	/**
	 * Nothing is copied from original; every getter asks it afresh.
	 */
	public TraceableAuthAclResourceDriverWrapper(AbstractAuthAclResourceDriver original) {
		this.original = original;
	}
	
	@Override
	public void initialize() throws InitializeException, UncheckedIOException {
		// Every log message calls original.getName() for its label, so the wrapped driver's
		// getName runs on each call even when debug output is discarded.
		logger.debug("calling initialize() on [" + original.getName() + "]");
		original.initialize();
	}

	@Override
	public void shutdown() {
		logger.debug("calling shutdown() on [" + original.getName() + "]");
		original.shutdown();
	}

	@Override
	public String getName() {
		// Here the label and the returned value come from two separate calls to the wrapped
		// getName.
		logger.debug("calling getName() on [" + original.getName() + "]");
		String result = original.getName();
		logger.debug("returning [" + result + "]");
		return result;
	}

	@Override
	public String getTitle() {
		logger.debug("calling getTitle() on [" + original.getName() + "]");
		String result = original.getTitle();
		logger.debug("returning [" + result + "]");
		return result;
	}

	@Override
	public String getTitleAndMode() {
		logger.debug("calling getTitleAndMode() on [" + original.getName() + "]");
		String result = original.getTitleAndMode();
		logger.debug("returning [" + result + "]");
		return result;
	}

	@Override
	public String getZoneId() {
		logger.debug("calling getZoneId() on [" + original.getName() + "]");
		String result = original.getZoneId();
		logger.debug("returning [" + result + "]");
		return result;
	}

	@Override
	public String getType() {
		logger.debug("calling getType() on [" + original.getName() + "]");
		String result = original.getType();
		logger.debug("returning [" + result + "]");
		return result;
	}

	@Override
	public String getRootPath() {
		logger.debug("calling getRootPath() on [" + original.getName() + "]");
		String result = original.getRootPath();
		logger.debug("returning [" + result + "]");
		return result;
	}

	@Override
	public ResourceSession openSession() throws FIException, UncheckedIOException {
		logger.debug("calling openSession() on [" + original.getName() + "]");
		// This session is returned unwrapped, unlike the proxy-mode and user-mode sessions below,
		// so calls on it bypass the session tracing.
		return original.openSession();
	}

	@Override
	public String normalizedResourcePath(String parentResourcePath,
			String resourceName) throws FIException {
		logger.debug("calling normalizedResourcePath(" + parentResourcePath + "," + resourceName + ") on [" + original.getName() + "]");
		String result = original.normalizedResourcePath(parentResourcePath, resourceName);
		logger.debug("returning [" + result + "]");
		return result;
	}

	@Override
	public String normalizedResourcePath(String resourcePath) throws FIException {
		logger.debug("calling normalizedResourcePath(" + resourcePath + ") on [" + original.getName() + "]");
		String result = original.normalizedResourcePath(resourcePath);
		logger.debug("returning [" + result + "]");
		return result;
	}
	
	@Override
	public String getResourceName(String resourcePath) throws FIException {
		logger.debug("calling getResourceName(" + resourcePath + ") on [" + original.getName() + "]");
		String result = original.getResourceName(resourcePath);
		logger.debug("returning [" + result + "]");
		return result;
	}
	
	@Override
	public boolean isReadonly() {
		// This method, and the getModifiedOn, getConfig, mapper, rights and role-type getters
		// below, log at trace level behind isTraceEnabled. When trace is off they build no string
		// and make no extra getName call.
		if(logger.isTraceEnabled())logger.trace("calling isReadonly() on [" + original.getName() + "]");
		boolean result = original.isReadonly();
		if(logger.isTraceEnabled())logger.trace("returning [" + result + "]");
		return result;
	}

	@Override
	public boolean getSynchTopDelete() {
		logger.debug("calling getSyncTopDelete() on [" + original.getName() + "]");
		boolean result = original.getSynchTopDelete();
		logger.debug("returning [" + result + "]");
		return result;
	}

	@Override
	public Date getModifiedOn() {
		if(logger.isTraceEnabled())logger.trace("calling getModifiedOn() on [" + original.getName() + "]");
		Date result = original.getModifiedOn();
		if(logger.isTraceEnabled())logger.trace("returning [" + result + "]");
		return result;
	}

	@Override
	public ResourceDriverConfig getConfig() {
		if(logger.isTraceEnabled())logger.trace("calling getConfig() on [" + original.getName() + "]");
		ResourceDriverConfig result = original.getConfig();
		if(logger.isTraceEnabled())logger.trace("returning [" + result + "]");
		return result;
	}

	@Override
	public AclItemPermissionMapper getAclItemPermissionMapper() {
		if(logger.isTraceEnabled())logger.trace("calling getAclItemPermissionMapper() on [" + original.getName() + "]");
		return original.getAclItemPermissionMapper();
	}

	@Override
	public AclItemPrincipalMapper getAclItemPrincipalMapper() {
		if(logger.isTraceEnabled())logger.trace("calling getAclItemPrincipalMapper() on [" + original.getName() + "]");
		return original.getAclItemPrincipalMapper();
	}

	
	@Override
	public List<WorkAreaOperation> getExternallyControlledlRights() {
		if(logger.isTraceEnabled())logger.trace("calling getExternallyControlledRights() on [" + original.getName() + "]");
		return original.getExternallyControlledlRights();
	}
	
	@Override
	public String getRegisteredRoleTypeName() {
		if(logger.isTraceEnabled())logger.trace("calling getRegisteredRoleTypeName() on [" + original.getName() + "]");
		return original.getRegisteredRoleTypeName();
	}

	@Override
	public AclResourceSession openSessionProxyMode(String proxyUsername,
			String proxyPassword, Map<String, Object> properties)
			throws FIException, UncheckedIOException {
		logger.debug("calling openSessionProxyMode(" + proxyUsername + ",****) on [" + original.getName() + "]");
		// The session comes from the wrapped driver but is handed to the tracing session wrapper
		// with this wrapper as its driver. That constructor may register the new session as the
		// current thread's session.
		return new TraceableAclResourceSessionWrapper(this, original.openSessionProxyMode(proxyUsername, proxyPassword, properties));
	}

	@Override
	public AclResourceSession openSessionUserMode(Map<String, String> userId,
			String password) throws FIException, UncheckedIOException {
		logger.debug("calling openSessionProxyMode(" + userId + ",****) on [" + original.getName() + "]");
		// Wrapped the same way as proxy-mode sessions. The user id map is logged in full, while
		// the password is masked.
		return new TraceableAclResourceSessionWrapper(this, original.openSessionUserMode(userId, password));
	}

	@Override
	public ConnectionTestStatus testConnection(String proxyUsername,
			String proxyPassword, String subPath) {
		// The password is masked, and the test result is logged after the wrapped driver's test
		// returns.
		logger.debug("calling testConnection(" + proxyUsername + ",****," + subPath + ") on [" + original.getName() + "]");
		ConnectionTestStatus result = original.testConnection(proxyUsername, proxyPassword, subPath);
		logger.debug("returning [" + result + "]");
		return result;
	}
	
	@Override
	public AuthInfo retrieveAuthInfo(String uuid)
			throws FIException, UncheckedIOException {
		logger.debug("calling retrieveAuthInfo(" + uuid + ") on [" + original.getName() + "]");
		// The cast reaches the auth methods through the type the constructor required.
		AuthInfo result = ((AbstractAuthAclResourceDriver)original).retrieveAuthInfo(uuid);
		logger.debug("returning [" + result + "]");
		return result;
	}
	@Override
	public AclResourceSession openSessionWithAuth(AuthInfo authInfo)
			throws AuthException, FIException, UncheckedIOException {
		logger.debug("calling openSessionWithAuth(" + authInfo + ") on [" + original.getName() + "]");
		// The returned session is not wrapped, so calls on it are neither logged nor
		// thread-checked by the session wrapper.
		return ((AbstractAuthAclResourceDriver)original).openSessionWithAuth(authInfo);
	}

	@Override
	public String getParentResourcePath(String normalizedResourcePath) throws FIException {
		logger.debug("calling getParentResourcePath(" + normalizedResourcePath + ") on [" + original.getName() + "]");
		String result = original.getParentResourcePath(normalizedResourcePath);
		logger.debug("returning [" + result + "]");
		return result;
	}

}
