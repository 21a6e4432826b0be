// Stand-in for the host application's AclItemPrincipalMapper (not in this repository): only the members this project uses.
package org.kablink.teaming.fi.connection.acl;

import java.util.Map;

import org.kablink.teaming.domain.User;

/**
 * Maps file system principals to the host's principals and back.
 */
public interface AclItemPrincipalMapper {

	public Long toVibePrincipalId(String aclItemPrincipalIdType, String aclItemPrincipalId)
			throws AclItemPrincipalMappingException;

	public Long toVibeUserId(String aclItemPrincipalIdType, String aclItemPrincipalId)
			throws AclItemPrincipalMappingException;

	public Map<String, String> toFileSystemPrincipalId(User vibeUser) throws AclItemPrincipalMappingException;
}
