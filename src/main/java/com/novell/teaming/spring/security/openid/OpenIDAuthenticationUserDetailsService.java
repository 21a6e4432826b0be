package com.novell.teaming.spring.security.openid;

import org.kablink.teaming.context.request.RequestContext;
import org.kablink.teaming.context.request.RequestContextHolder;
import org.kablink.teaming.dao.ProfileDao;
import org.kablink.teaming.domain.NoUserByTheNameException;
import org.kablink.teaming.domain.NoWorkspaceByTheNameException;
import org.kablink.teaming.domain.User;
import org.kablink.teaming.util.SZoneConfig;
import org.kablink.teaming.util.SpringContextUtil;
import org.springframework.security.Authentication;
import org.springframework.security.GrantedAuthority;
import org.springframework.security.userdetails.AuthenticationUserDetailsService;
import org.springframework.security.userdetails.UserDetails;
import org.springframework.security.userdetails.UsernameNotFoundException;

/**
 * Finds the user an OpenID token names among the users of the current zone (the request
 * context's zone, or the default zone when the thread has none).
 */
public class OpenIDAuthenticationUserDetailsService implements AuthenticationUserDetailsService {

	public UserDetails loadUserDetails(Authentication token) throws UsernameNotFoundException {
		String username = token.getName();
		RequestContext rc = RequestContextHolder.getRequestContext();
		String zoneName = (rc != null && rc.getZoneName() != null) ? rc.getZoneName() : SZoneConfig.getDefaultZoneName();
		User user;
		try {
			user = getProfileDao().findUserByName(username, zoneName);
		} catch (NoWorkspaceByTheNameException e) {
			throw new UsernameNotFoundException("No such zone [" + zoneName + "]", e);
		} catch (NoUserByTheNameException e) {
			throw new UsernameNotFoundException("Unrecognized user [" + zoneName + "," + username + "]", e);
		}
		if (user.isDeleted() || user.isDisabled())
			throw new UsernameNotFoundException("User account disabled or deleted [" + zoneName + "," + username + "]");
		// The OpenID exchange has already proven the identity, so no password goes with it.
		return new org.springframework.security.userdetails.User(user.getName(), "", true, true, true, true,
				new GrantedAuthority[0]);
	}

	private static ProfileDao getProfileDao() {
		return (ProfileDao) SpringContextUtil.getBean("profileDao");
	}
}
