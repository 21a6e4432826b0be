package com.novell.teaming.migration;

/**
 * Utility for password migration.
 * 
 * The <code>MigrationPasswordHash</code> interface thru the hashPassword method can be used
 * to create a password hash using the inputed password and a stored value.
 */
public interface MigrationPasswordHash 
{
	/**
	 * Use the plain text password and the salt to create a crypt password 
	 * 
	 * @param password plain text password for input
	 * @param salt The salt value from the database
	 * @return the hashed value 
	 */
	public String hashPassword(String password, String salt) throws Exception;
}
