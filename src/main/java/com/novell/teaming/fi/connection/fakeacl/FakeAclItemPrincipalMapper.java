/*
 * Maps a Vibe user to a file system principal ID for three fixed user names, returning a one-entry
 * map keyed "name" that holds the user name and raising a mapping exception for any other name.
 * Other mapping calls are inherited from FamtAclItemPrincipalMapper, and the profile DAO is looked
 * up by bean name.
 */
package com.novell.teaming.fi.connection.fakeacl;

import com.novell.teaming.fi.connection.famt.FamtAclItemPrincipalMapper;

import java.util.HashMap;
import java.util.Map;

import org.kablink.teaming.dao.ProfileDao;
import org.kablink.teaming.domain.User;
import org.kablink.teaming.fi.connection.acl.AclItemPrincipalMappingException;
import org.kablink.teaming.util.SpringContextUtil;

/**
 * This is a fake AclItemPrincipalMapper implementation that maps file system principals
 * to Vibe principals.
 */
public class FakeAclItemPrincipalMapper extends FamtAclItemPrincipalMapper {

	/**
	 * @see FamtAclItemPrincipalMapper#toFileSystemPrincipalId(User)
	 */
	@Override
	public Map<String,String> toFileSystemPrincipalId( User vibeUser ) throws AclItemPrincipalMappingException 
	{
		String userName;	

		userName = vibeUser.getName();

		// The comparison is case-sensitive, and a user with a null name fails here with a
		// NullPointerException.
		if ( !userName.equals( "fakeuser1" ) &&
			 !userName.equals( "fakeuser2" ) &&
			 !userName.equals( "fakeuser3" ))
		{
			throw new AclItemPrincipalMappingException( "Vibe principal '" + userName + "' cannot map to a file system principal ID" );
		}

		Map<String,String> result = new HashMap<String,String>();
		// FakeAclResourceDriver.openSessionUserMode reads this same "name" key to bind a session
		// to the user.
		result.put( "name", userName );

		return result;
	}
	
	/**
	 * Helper method to get the profileDao object.
	 */
	@Override
	protected ProfileDao getProfileDao() {
		return (ProfileDao) SpringContextUtil.getBean( "profileDao" );
	}
}
