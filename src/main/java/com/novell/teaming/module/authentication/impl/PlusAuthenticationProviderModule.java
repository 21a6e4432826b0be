package com.novell.teaming.module.authentication.impl;

import com.novell.teaming.spring.security.openid.OpenIDAuthenticationUserDetailsService;

import org.kablink.teaming.module.authentication.impl.AbstractAuthenticationProviderModule;
import org.kablink.teaming.spring.security.OpenIDAuthenticationProvider;

public class PlusAuthenticationProviderModule extends AbstractAuthenticationProviderModule {

	public PlusAuthenticationProviderModule() throws ClassNotFoundException {
		super();
	}

	@Override
	protected OpenIDAuthenticationProvider createOpenIDAuthenticationProvider(Long zoneId) throws Exception {
		OpenIDAuthenticationProvider openidAuthenticationProvider = new OpenIDAuthenticationProvider(zoneId);
		openidAuthenticationProvider.setAuthenticationUserDetailsService(new OpenIDAuthenticationUserDetailsService());
		// Built here rather than by Spring, so this is called directly, and only after the details service is set.
		openidAuthenticationProvider.afterPropertiesSet();
		return openidAuthenticationProvider;
	}
}
