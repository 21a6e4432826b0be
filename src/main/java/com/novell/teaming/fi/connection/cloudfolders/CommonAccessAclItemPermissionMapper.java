package com.novell.teaming.fi.connection.cloudfolders;

import com.novell.teaming.fi.connection.impl.AbstractAclItemPermissionMapper;

import org.kablink.teaming.fi.connection.acl.AclItemPermissionMappingException;

/**
 * This is an AclItemPermissionMapper implementation for the Common Access
 * connector.
 */
public class CommonAccessAclItemPermissionMapper extends AbstractAclItemPermissionMapper {
	// Name of the "owner" permission.  This maps to the Vibe Filr
	// contributor role.
	public static final String CONTRIBUTOR = "owner";

	/**
	 * @see AbstractAclItemPermissionMapper#toVibeRoleName(String)
	 */
	@Override
	protected String toVibeRoleName( String permissionName ) throws AclItemPermissionMappingException {
		// Only the single "owner" permission is recognized. Any other name, including null, raises
		// an exception instead of falling back to a default role.
		if ( CONTRIBUTOR.equals( permissionName )) {
			return "__role.FilrContributor";
		}
		
		throw new AclItemPermissionMappingException( "Illegal permission name '" + permissionName + "'" );
	}
	
	/**
	 * Maps a Vibe role name to the matching permission name.
	 */
	public String toPermissionName( String vibeRoleName ) throws AclItemPermissionMappingException {
		// This is the inverse of toVibeRoleName, so the role name literal here must stay identical
		// to the one returned there.
		if ( "__role.FilrContributor".equals( vibeRoleName )) {
			return CONTRIBUTOR;
		}
		
		throw new AclItemPermissionMappingException( "There is no permission that maps to the Vibe role '" + vibeRoleName + "'" );
	}
}
