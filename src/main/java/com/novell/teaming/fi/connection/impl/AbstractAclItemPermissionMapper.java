/*
 * Maps an external permission name to a Vibe role id in two steps. A subclass turns the permission
 * into a role name, and this class resolves that name to the id of the same-named function in the
 * current request's zone. Resolved ids are kept in one static map shared by every subclass and
 * instance.
 */
package com.novell.teaming.fi.connection.impl;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.kablink.teaming.context.request.RequestContextHolder;
import org.kablink.teaming.fi.connection.acl.AclItemPermissionMapper;
import org.kablink.teaming.fi.connection.acl.AclItemPermissionMappingException;
import org.kablink.teaming.security.function.Function;
import org.kablink.teaming.security.function.FunctionManager;
import org.kablink.teaming.util.SpringContextUtil;

public abstract class AbstractAclItemPermissionMapper implements AclItemPermissionMapper {
	private static Log logger = LogFactory.getLog(AbstractAclItemPermissionMapper.class);

	/**
	 * Keys have the form "zoneId:roleName". Only roles that are found are stored, so an unknown
	 * name is looked up again on every call.
	 */
	private static final ConcurrentMap<String, Long> roleNameToIdCache = new ConcurrentHashMap<String, Long>();

	@Override
	public Long toVibeRoleId(String permissionName) throws AclItemPermissionMappingException {
		String roleName = toVibeRoleName(permissionName);
		Long roleId = roleNameToId(roleName);
		// A null id means no function with that name exists in the zone; it becomes a mapping
		// exception instead of a null result.
		if (roleId == null) {
			throw new AclItemPermissionMappingException(
					"Permission '" + permissionName + "' maps to Vibe role '" + roleName + "' which is not found");
		}
		if (logger.isTraceEnabled()) {
			logger.trace("Permission '" + permissionName + " maps to Vibe role ids '" + roleId + "'");
		}
		return roleId;
	}

	protected abstract String toVibeRoleName(String permissionName) throws AclItemPermissionMappingException;

	private Long roleNameToId(String roleName) {
		String cacheKey = makeCacheKey(roleName);
		Long roleId = roleNameToIdCache.get(cacheKey);
		if (roleId == null) {
			if (logger.isTraceEnabled()) {
				logger.trace("Miss on role-name-to-id cache");
			}
			Function function = getFunctionManager()
					.findFunctionByName(RequestContextHolder.getRequestContext().getZoneId(), roleName);
			if (function != null) {
				roleId = function.getId();
				// If two threads miss at the same time, both look the name up, and the later put
				// replaces the earlier value.
				roleNameToIdCache.put(cacheKey, roleId);
			}
		} else {
			if (logger.isTraceEnabled()) {
				logger.trace("Hit on role-name-to-id cache");
			}
		}
		return roleId;
	}
	
	// Role ids are cached per zone.
	private String makeCacheKey(String roleName) {
		// For zone 1 and role "Editor", the key is "1:Editor".
		return RequestContextHolder.getRequestContext().getZoneId().toString() + ":" + roleName;
	}
	
	private FunctionManager getFunctionManager() {
		// The bean is fetched from the Spring context on every cache miss.
		return (FunctionManager) SpringContextUtil.getBean("functionManager");
	}

}
