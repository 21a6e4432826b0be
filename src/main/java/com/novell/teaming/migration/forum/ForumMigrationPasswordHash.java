package com.novell.teaming.migration.forum;

import com.novell.teaming.migration.MigrationPasswordHash;

import net.spatula.utils.freeBSDcrypt;

import org.vps.crypt.Crypt;

/**
 * Utility for forum password hash.
 */
public class ForumMigrationPasswordHash  implements MigrationPasswordHash
{
	/**
	 * Use the plain text password and the encrypted password since the salt value is calculated off of that.   
	 * 
	 * @param inputPassword The plain text password to encrypt
	 * @param encryptedPassword The encrypted password from the database
	 */
	public String hashPassword(String inputPassword,String encryptedPassword) throws Exception {
		// An MD5 crypt string carries its own salt, so the stored value is passed whole in the
		// salt position.
		if ( encryptedPassword.startsWith("$1$") ) 
		{
			// FreeBSD MD5 crypt password
			return freeBSDcrypt.crypt( inputPassword, encryptedPassword );
		}
		// Any other stored value goes to the classic crypt, again in the salt position.
		return Crypt.crypt( encryptedPassword, inputPassword );
	}
}
