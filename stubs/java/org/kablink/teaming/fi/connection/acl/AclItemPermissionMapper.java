// Stand-in for the host application's AclItemPermissionMapper (not in this repository): only the members this project uses.
package org.kablink.teaming.fi.connection.acl;

/**
 * Maps a file system permission name to the id of a role.
 */
public interface AclItemPermissionMapper {

	public Long toVibeRoleId(String permissionName) throws AclItemPermissionMappingException;
}
