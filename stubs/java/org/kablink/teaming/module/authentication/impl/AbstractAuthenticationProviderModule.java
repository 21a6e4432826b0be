// Stand-in for the host application's AbstractAuthenticationProviderModule (not in this repository): only the members this project uses.
package org.kablink.teaming.module.authentication.impl;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.kablink.teaming.spring.security.OpenIDAuthenticationProvider;

/**
 * Builds each zone's authentication providers once, on first use.
 */
public abstract class AbstractAuthenticationProviderModule {

	private final ConcurrentMap<Long, OpenIDAuthenticationProvider> openIDProviders = new ConcurrentHashMap<Long, OpenIDAuthenticationProvider>();

	public AbstractAuthenticationProviderModule() {
	}

	public OpenIDAuthenticationProvider getOpenIDAuthenticationProvider(Long zoneId) throws Exception {
		OpenIDAuthenticationProvider provider = openIDProviders.get(zoneId);
		if (provider == null) {
			provider = createOpenIDAuthenticationProvider(zoneId);
			OpenIDAuthenticationProvider existing = openIDProviders.putIfAbsent(zoneId, provider);
			if (existing != null)
				provider = existing;
		}
		return provider;
	}

	protected abstract OpenIDAuthenticationProvider createOpenIDAuthenticationProvider(Long zoneId) throws Exception;
}
