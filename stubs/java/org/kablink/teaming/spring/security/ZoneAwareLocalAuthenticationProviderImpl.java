// Stand-in for the host application's ZoneAwareLocalAuthenticationProviderImpl (not in this repository): only the members this project uses.
package org.kablink.teaming.spring.security;

import org.kablink.teaming.dao.ProfileDao;
import org.kablink.teaming.domain.NoUserByTheNameException;
import org.kablink.teaming.domain.NoWorkspaceByTheNameException;
import org.kablink.teaming.domain.User;
import org.kablink.teaming.security.authentication.UserAccountNotActiveException;
import org.kablink.teaming.util.EncryptUtil;
import org.kablink.teaming.util.SpringContextUtil;
import org.springframework.security.Authentication;
import org.springframework.security.AuthenticationException;
import org.springframework.security.BadCredentialsException;
import org.springframework.security.GrantedAuthority;
import org.springframework.security.providers.AuthenticationProvider;
import org.springframework.security.providers.UsernamePasswordAuthenticationToken;
import org.springframework.security.userdetails.UsernameNotFoundException;

/**
 * Checks a user name and password against the local users of one zone (found through the
 * "profileDao" bean). A stored password is the SHA-1 digest EncryptUtil.encryptSHA1 makes of it.
 */
public class ZoneAwareLocalAuthenticationProviderImpl implements AuthenticationProvider {

	protected String zoneName;

	public void setZoneName(String zoneName) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		this.zoneName = zoneName;
	}

	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
		return doAuthenticate(authentication);
	}

	public boolean supports(Class authentication) {
		return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
	}

	/**
	 * The local check: an unknown, disabled or deleted user is refused with
	 * UsernameNotFoundException, a wrong password with BadCredentialsException.
	 */
	protected Authentication doAuthenticate(Authentication authentication) throws AuthenticationException {
		User user;
		try {
			user = ((ProfileDao) SpringContextUtil.getBean("profileDao")).findUserByName(authentication.getName(), zoneName);
		} catch (NoWorkspaceByTheNameException e) {
			throw new UsernameNotFoundException("No such zone: " + zoneName, e);
		} catch (NoUserByTheNameException e) {
			throw new UsernameNotFoundException("No such user: " + authentication.getName(), e);
		}
		if (user.isDeleted() || user.isDisabled())
			throw new UsernameNotFoundException("User account disabled or deleted: " + authentication.getName());
		Object credentials = authentication.getCredentials();
		if (credentials == null || user.getPassword() == null
				|| !user.getPassword().equals(EncryptUtil.encryptSHA1(new String[] { credentials.toString() })))
			throw new BadCredentialsException("Bad credentials");
		return outputAuthentication(authentication, user, null);
	}

	/** The authenticated token for the user; extraInfo travels with it. A disabled or deleted account is refused. */
	protected Authentication outputAuthentication(Authentication authentication, User user, Object extraInfo) {
		if (user.isDeleted() || user.isDisabled())
			throw new UserAccountNotActiveException("User account disabled or deleted: " + user.getName());
		return newUsernamePasswordAuthenticationToken(user, extraInfo, authentication.getPrincipal(),
				authentication.getCredentials(), new GrantedAuthority[0]);
	}

	protected UsernamePasswordAuthenticationToken newUsernamePasswordAuthenticationToken(User user, Object extraInfo,
			Object principal, Object credentials, GrantedAuthority[] authorities) {
		return new UsernamePasswordAuthenticationToken(principal, credentials, authorities);
	}
}
