/*
 * Decorator that forwards every call it overrides to a wrapped ACL driver and logs the call and,
 * for most methods, the result. Lifecycle, path and session calls log at debug. Simple getters log
 * only when trace is enabled, and their guard stops the message strings from being built
 * otherwise. Sessions opened through this wrapper come back wrapped in a traceable session that
 * refers to the wrapper, so session calls are traced too. openSession() is not overridden and
 * still throws UnsupportedOperationException from the base class.
 */
package com.novell.teaming.fi.connection.impl;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.domain.ResourceDriverConfig;
import org.kablink.teaming.fi.FIException;
import org.kablink.teaming.fi.InitializeException;
import org.kablink.teaming.fi.connection.acl.AclItemPermissionMapper;
import org.kablink.teaming.fi.connection.acl.AclItemPrincipalMapper;
import org.kablink.teaming.fi.connection.acl.AclResourceDriver;
import org.kablink.teaming.fi.connection.acl.AclResourceSession;
import org.kablink.teaming.security.function.WorkAreaOperation;

public class TraceableAclResourceDriverWrapper extends AbstractAclResourceDriver 
implements AclResourceDriver {
	
	/**
	 * Receives every delegated call. The constructor does not check it, so a null fails at the
	 * first forwarded call.
	 */
	protected AbstractAclResourceDriver original;

	public TraceableAclResourceDriverWrapper(AbstractAclResourceDriver original) {
		this.original = original;
	}

	@Override
	public void initialize() throws InitializeException, UncheckedIOException {
		// This debug message is built even when debug is off. Exceptions from the original
		// propagate without a log line, and no return line is written.
		logger.debug("calling initialize() on [" + this + "]");
		original.initialize();
	}

	@Override
	public void shutdown() {
		logger.debug("calling shutdown() on [" + this + "]");
		original.shutdown();
	}

	@Override
	public String getName() {
		// The isTraceEnabled guard skips the string concatenation, including this.toString(), when
		// trace logging is off; the other plain getters follow the same pattern.
		if (logger.isTraceEnabled()) {
			logger.trace("calling getName() on [" + this + "]");
		}
		String result = original.getName();
		if (logger.isTraceEnabled()) {
			logger.trace("returning from getName [" + result + "]");
		}
		return result;
	}

	@Override
	public String getTitle() {
		if (logger.isTraceEnabled()) {
			logger.trace("calling getTitle() on [" + this + "]");
		}
		String result = original.getTitle();
		if (logger.isTraceEnabled()) {
			logger.trace("returning from getTitle [" + result + "]");
		}
		return result;
	}

	@Override
	public String getTitleAndMode() {
		if (logger.isTraceEnabled()) {
			logger.trace("calling getTitleAndMode() on [" + this + "]");
		}
		String result = original.getTitleAndMode();
		if (logger.isTraceEnabled()) {
			logger.trace("returning from getTitleAndMode [" + result + "]");
		}
		return result;
	}

	@Override
	public String getZoneId() {
		if (logger.isTraceEnabled()) {
			logger.trace("calling getZoneId() on [" + this + "]");
		}
		String result = original.getZoneId();
		if (logger.isTraceEnabled()) {
			logger.trace("returning from getZoneId [" + result + "]");
		}
		return result;
	}
	
	@Override
	public String getType() {
		if (logger.isTraceEnabled()) {
			logger.trace("calling getType() on [" + this + "]");
		}
		String result = original.getType();
		if (logger.isTraceEnabled()) {
			logger.trace("returning from getType [" + result + "]");
		}
		return result;
	}
	
	@Override
	public String getRootPath() {
		if (logger.isTraceEnabled()) {
			logger.trace("calling getRootPath() on [" + this + "]");
		}
		String result = original.getRootPath();
		if (logger.isTraceEnabled()) {
			logger.trace("returning from getRootPath [" + result + "]");
		}
		return result;
	}

	@Override
	public String normalizedResourcePath(String parentResourcePath, String resourceName) throws FIException 
	{
		// Unlike the getters, path calls log at debug without a guard, so their messages are
		// concatenated on every call.
		logger.debug("calling normalizedResourcePath(" + parentResourcePath + "," 
				+  resourceName + ") on [" + this + "]");
		String result = original.normalizedResourcePath(parentResourcePath, resourceName);
		// If the original throws, this return line is skipped and the exception reaches the caller
		// unchanged.
		logger.debug("returning from normalizedResourcePath [" + result + "]");
		return result;
	}

	@Override
	public String normalizedResourcePath(String resourcePath)
			throws FIException {
		logger.debug("calling normalizedResourcePath(" + resourcePath + ") on [" + this + "]");
		String result = original.normalizedResourcePath(resourcePath);
		logger.debug("returning from normalizedResourcePath [" + result + "]");
		return result;
	}

	@Override
	public String getResourceName(String normalizedResourcePath)
			throws FIException {
		logger.debug("calling getResourceName(" + normalizedResourcePath + ") on [" + this + "]");
		String result = original.getResourceName(normalizedResourcePath);
		logger.debug("returning from getResourceName [" + result + "]");
		return result;
	}

	@Override
	public String getParentResourcePath(String normalizedResourcePath)
			throws FIException {
		logger.debug("calling getParentResourcePath(" + normalizedResourcePath + ") on [" + this + "]");
		String result = original.getParentResourcePath(normalizedResourcePath);
		logger.debug("returning from getParentResourcePath [" + result + "]");
		return result;
	}

	@Override
	public boolean isReadonly() {
		if (logger.isTraceEnabled()) {
			logger.trace("calling isReadonly() on [" + this + "]");
		}
		boolean result = original.isReadonly();
		if (logger.isTraceEnabled()) {
			logger.trace("returning from isReadOnly [" + result + "]");
		}
		return result;
	}

	@Override
	public boolean getSynchTopDelete() {
		if (logger.isTraceEnabled()) {
			logger.trace("calling getSyncTopDelete() on [" + this + "]");
		}
		boolean result = original.getSynchTopDelete();
		if (logger.isTraceEnabled()) {
			logger.trace("returning from getSyncTopDelete [" + result + "]");
		}
		return result;
	}

	@Override
	public Date getModifiedOn() {
		if (logger.isTraceEnabled()) {
			logger.trace("calling getModifiedOn() on [" + this + "]");
		}
		Date result = original.getModifiedOn();
		if (logger.isTraceEnabled()) {
			logger.trace("returning from getModifiedOn [" + result + "]");
		}
		return result;
	}

	@Override
	public ResourceDriverConfig getConfig() {
		if (logger.isTraceEnabled()) {
			logger.trace("calling getConfig() on [" + this + "]");
		}
		ResourceDriverConfig result = original.getConfig();
		if (logger.isTraceEnabled()) {
			logger.trace("returning from getConfig [" + result + "]");
		}
		return result;
	}

	@Override
	public AclItemPermissionMapper getAclItemPermissionMapper() {
		if (logger.isTraceEnabled()) {
			logger.trace("calling getAclItemPermissionMapper() on [" + this + "]");
		}
		// Only the call is logged; the mapper is returned as the original gives it, with no result
		// line.
		return original.getAclItemPermissionMapper();
	}

	@Override
	public AclItemPrincipalMapper getAclItemPrincipalMapper() {
		if (logger.isTraceEnabled()) {
			logger.trace("calling getAclItemPrincipalMapper() on [" + this + "]");
		}
		return original.getAclItemPrincipalMapper();
	}

	@Override
	public List<WorkAreaOperation> getExternallyControlledlRights() {
		if (logger.isTraceEnabled()) {
			logger.trace("calling getExternallyControlledRights() on [" + this + "]");
		}
		// Delegates instead of keeping the inherited default list, so the original driver's rights
		// are reported.
		return original.getExternallyControlledlRights();
	}

	@Override
	public String getRegisteredRoleTypeName() {
		if (logger.isTraceEnabled()) {
			logger.trace("calling getRegisteredRoleTypeName() on [" + this + "]");
		}
		return original.getRegisteredRoleTypeName();
	}

	@Override
	public AclResourceSession openSessionProxyMode(String proxyUsername,
			String proxyPassword, Map<String, Object> properties)
			throws FIException, UncheckedIOException {
		// Only the user name is logged; the password and properties are passed through but left
		// out of the message.
		logger.debug("calling openSessionProxyMode(" + proxyUsername + ") on [" + this + "]");
		// The original opens the session first and the wrapper then pairs it with this driver, so
		// a failed open throws before anything is wrapped.
		AclResourceSession result = new TraceableAclResourceSessionWrapper(this, 
				original.openSessionProxyMode(proxyUsername, proxyPassword, properties));
		logger.debug("returning from openSessionProxyMode [" + result + "]");
		return result;
	}

	@Override
	public AclResourceSession openSessionUserMode(
			Map<String, String> userId, String password)
			throws FIException, UncheckedIOException {
		// The user id map is logged through its toString; the password is not logged.
		logger.debug("calling openSessionUserMode(" + userId + ") on [" + this + "]");
		AclResourceSession result = new TraceableAclResourceSessionWrapper(this, 
				original.openSessionUserMode(userId, password));
		logger.debug("returning from openSessionUserMode [" + result + "]");
		return result;
	}

	@Override
	public AclResourceDriver.ConnectionTestStatus testConnection(String proxyUsername,
			String proxyPassword, String subPath) {
		logger.debug("callint testConnection(" + proxyUsername + "," + subPath + ") on [" + this + "]");
		// The status is returned as the original gives it; the password is left out of both log
		// lines.
		AclResourceDriver.ConnectionTestStatus result = original.testConnection(proxyUsername, proxyPassword, subPath);
		logger.debug("returning from testConnection [" + result + "]");
		return result;
	}

	@Override
	public String toString() {
		// Delegates, so the "on [...]" part of each log line shows the original driver's text
		// rather than this wrapper's identity.
		return original.toString();
	}
	
}
