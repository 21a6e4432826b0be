/*
 * Checks the OpenID authentication provider that the authentication provider module builds for one
 * zone. The test saves a user in the current request's zone, asks the module for that zone's
 * provider, and hands it pre-authenticated tokens that carry only a name. A saved name must come
 * back as the principal's user name. An unknown name must raise UsernameNotFoundException.
 */
package com.novell.teaming.module.authentication.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.kablink.teaming.context.request.RequestContextHolder;
import org.kablink.teaming.dao.CoreDao;
import org.kablink.teaming.domain.User;
import org.kablink.teaming.spring.security.OpenIDAuthenticationProvider;
import org.springframework.context.ApplicationContext;
import org.springframework.security.providers.preauth.PreAuthenticatedAuthenticationToken;
import org.springframework.security.userdetails.UserDetails;
import org.springframework.security.userdetails.UsernameNotFoundException;

import example.ExampleHost;

public class PlusAuthenticationProviderModuleTest {

	@Test
	public void openIDProviderSignsInAKnownUserAndRefusesAnUnknownOne() throws Exception {
		ApplicationContext ctx = ExampleHost.start();
		Long zoneId = RequestContextHolder.getRequestContext().getZoneId();
		User user = new User();
		user.setName("authOpenId");
		user.setZoneId(zoneId);
		// The user is saved under the same zone id that the provider is requested for below, so
		// both refer to one zone.
		ctx.getBean("coreDao", CoreDao.class).save(user);
		OpenIDAuthenticationProvider provider = ctx.getBean("authenticationProviderModule",
				PlusAuthenticationProviderModule.class).getOpenIDAuthenticationProvider(zoneId);
		// Tokens as the identity provider hands them over: the asserted identity, no password.
		UserDetails details = (UserDetails) provider.authenticate(
				new PreAuthenticatedAuthenticationToken("authOpenId", null)).getPrincipal();
		assertEquals("authOpenId", details.getUsername());
		try {
			provider.authenticate(new PreAuthenticatedAuthenticationToken("authOpenIdNobody", null));
			// fail throws an AssertionError, which the catch below does not take, so if the
			// unknown name signs in, the test fails.
			fail("unknown user signed in");
		} catch (UsernameNotFoundException expected) {
		}
	}
}
