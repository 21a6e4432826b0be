package com.novell.teaming.fi.connection.cloudfolders;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.kablink.teaming.dao.ProfileDao;
import org.kablink.teaming.domain.User;
import org.kablink.teaming.fi.connection.acl.AclItemPrincipalMapper;
import org.kablink.teaming.fi.connection.acl.AclItemPrincipalMappingException;
import org.kablink.teaming.util.SpringContextUtil;

/**
 * This is an AclItemPrincipalMapper implementation that maps file system principals
 * to Vibe principals.
 */
public class CommonAccessAclItemPrincipalMapper implements AclItemPrincipalMapper {

	private static Log logger = LogFactory.getLog( CommonAccessAclItemPrincipalMapper.class );
	public static final String PRINCIPAL_ID_TYPE_DBID = "dbid"; 

	/**
	 * Returns the Vibe principal ID by looking at the filesystem principal ID.
	 * @see org.kablink.teaming.fi.connection.acl.AclItemPrincipalMapper#toVibePrincipalId(java.lang.String, java.lang.String)
	 */
	@Override
	public Long toVibePrincipalId( String aclItemPrincipalIdType, String aclItemPrincipalId ) throws AclItemPrincipalMappingException {
		// Both arguments are checked up front, so null input fails with an unchecked exception
		// rather than a mapping exception.
		if ( aclItemPrincipalIdType == null ) {
			throw new IllegalArgumentException( "File system principal ID type cannot be null" );			
		}

		if ( aclItemPrincipalId == null ) {
			throw new IllegalArgumentException( "File system principal ID cannot be null" );
		}
	
		// A principal ID of type "dbid" is the Vibe database ID itself.
	   	Long vibePrincipalId = null;
	   	// The type comparison ignores case, so "DBID" is accepted too. The ID must parse as a
	   	// signed long: "42" maps to 42, while text, blanks or out-of-range digits raise a mapping
	   	// exception.
	   	if ( aclItemPrincipalIdType.equalsIgnoreCase( PRINCIPAL_ID_TYPE_DBID ) ) {
	   		try {
	   			vibePrincipalId = Long.parseLong( aclItemPrincipalId );
	   		} catch ( NumberFormatException e ) {
	   			// Only the text of the parse exception is carried over; its stack trace is not
	   			// kept.
	   			throw new AclItemPrincipalMappingException( e.toString() );
	   		}
	   	
	   		if ( vibePrincipalId == null ) {
				throw new AclItemPrincipalMappingException( "File system principal ID '" + aclItemPrincipalId + "' (type=" + aclItemPrincipalIdType + ") cannot map to a principal" );
			}
	   	
	   		// The guard skips building the message string when trace logging is off.
	   		if ( logger.isTraceEnabled() ) {
	   			logger.trace( "File system principal ID '" + aclItemPrincipalId + "' (type=" + aclItemPrincipalIdType + ") maps to Vibe principal ID '" + vibePrincipalId + "'");
	   		}
	   	
	   		return vibePrincipalId;
	   	}
	   	
	   	// Every type other than dbid is rejected.
	   	throw new AclItemPrincipalMappingException( "Invalid file system principal ID type '" + aclItemPrincipalIdType + "'");
	}
	
	@Override
	public Long toVibeUserId(String aclItemPrincipalIdType, String aclItemPrincipalId) throws AclItemPrincipalMappingException {
		// User IDs are resolved exactly like any principal ID. Nothing checks that the ID actually
		// belongs to a user.
		return(toVibePrincipalId( aclItemPrincipalIdType, aclItemPrincipalId ));
	} 

	/**
	 * @see org.kablink.teaming.fi.connection.acl.AclItemPrincipalMapper#toFileSystemPrincipalId(org.kablink.teaming.domain.User)
	 */
	@Override
	public Map<String,String> toFileSystemPrincipalId( User vibeUser ) throws AclItemPrincipalMappingException {
		// Not supported by this mapper.
		throw new UnsupportedOperationException();		
	}

	/**
	 * Returns the file system group IDs of the given user.
	 */
	public Map<String,List<String>> toFileSystemGroupIds( User vibeUser ) throws AclItemPrincipalMappingException {
		// We do not use group membership.
	   return Collections.emptyMap();
	}
	
	/**
	 * Helper method to get the profileDao object.
	 */
	protected ProfileDao getProfileDao() {
		// The bean is looked up by name in the Spring context on every call rather than injected.
		return (ProfileDao) SpringContextUtil.getBean( "profileDao" );
	}
}
