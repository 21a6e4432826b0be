// Stand-in for the host application's OpenIDAuthenticationProvider (not in this repository): only the members this project uses.
package org.kablink.teaming.spring.security;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.security.Authentication;
import org.springframework.security.AuthenticationException;
import org.springframework.security.providers.AuthenticationProvider;
import org.springframework.security.providers.UsernamePasswordAuthenticationToken;
import org.springframework.security.userdetails.AuthenticationUserDetailsService;
import org.springframework.security.userdetails.UserDetails;

/**
 * Signs in, for one zone, the user that an OpenID token (already verified by the OpenID
 * exchange) names; the details service finds that user or refuses it.
 */
public class OpenIDAuthenticationProvider implements AuthenticationProvider, InitializingBean {

	private final Long zoneId;
	private AuthenticationUserDetailsService authenticationUserDetailsService;

	public OpenIDAuthenticationProvider(Long zoneId) {
		this.zoneId = zoneId;
	}

	public void setAuthenticationUserDetailsService(AuthenticationUserDetailsService authenticationUserDetailsService) {
		this.authenticationUserDetailsService = authenticationUserDetailsService;
	}

	public void afterPropertiesSet() throws Exception {
		if (authenticationUserDetailsService == null)
			throw new IllegalArgumentException("An AuthenticationUserDetailsService must be set");
	}

	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
		UserDetails userDetails = authenticationUserDetailsService.loadUserDetails(authentication);
		return new UsernamePasswordAuthenticationToken(userDetails, authentication.getCredentials(),
				userDetails.getAuthorities());
	}

	public boolean supports(Class authentication) {
		return Authentication.class.isAssignableFrom(authentication);
	}
}
