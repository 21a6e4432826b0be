/*
 * Tests the local authentication provider on users that carry a forum password in a custom
 * attribute alongside their own password. A first login with the forum password succeeds, and once
 * synchDone runs the attribute is emptied, so from then on only the user's own password works. A
 * wrong password is refused with BadCredentialsException, and an unknown or disabled user with
 * UsernameNotFoundException. When the migration setting is empty while the zone is set, the forum
 * password is refused and the attribute is left unchanged.
 */
package com.novell.teaming.spring.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.kablink.teaming.context.request.RequestContextHolder;
import org.kablink.teaming.dao.CoreDao;
import org.kablink.teaming.dao.ProfileDao;
import org.kablink.teaming.domain.User;
import org.kablink.teaming.spring.security.SynchNotifiableAuthentication;
import org.kablink.teaming.util.EncryptUtil;
import org.springframework.context.ApplicationContext;
import org.springframework.security.Authentication;
import org.springframework.security.BadCredentialsException;
import org.springframework.security.providers.UsernamePasswordAuthenticationToken;
import org.springframework.security.userdetails.UsernameNotFoundException;

import example.ExampleHost;

public class MigrationAwareZoneAwareLocalAuthenticationProviderTest {

	// `openssl passwd -1 -salt s4ltVal1 forumPass`, as in ForumMigrationPasswordHashTest.
	private static final String MD5_STORED = "$1$s4ltVal1$jVecMBXdVwQBZFxZheZNj.";

	/**
	 * Each test gets the host context through this field, and each test adds users under names
	 * that no other test uses.
	 */
	private final ApplicationContext ctx = ExampleHost.start();

	/**
	 * Stores a user in the current zone with a SHA-1 hash of "ownPass" as its password and the
	 * forum hash in the "forumPassword" attribute.
	 */
	private User addUser(String name) {
		User user = new User();
		user.setName(name);
		user.setZoneId(RequestContextHolder.getRequestContext().getZoneId());
		user.setPassword(EncryptUtil.encryptSHA1(new String[] { "ownPass" }));
		user.addCustomAttribute("forumPassword", MD5_STORED);
		ctx.getBean("coreDao", CoreDao.class).save(user);
		return user;
	}

	private static Authentication login(MigrationAwareZoneAwareLocalAuthenticationProvider provider, String name, String password) {
		return provider.authenticate(new UsernamePasswordAuthenticationToken(name, password));
	}

	/**
	 * The exception class must match exactly; a subclass of the expected exception fails the test.
	 */
	private static void assertRefused(MigrationAwareZoneAwareLocalAuthenticationProvider provider, String name,
			String password, Class<?> expected) {
		try {
			login(provider, name, password);
			fail(name + "/" + password + " signed in");
		} catch (RuntimeException e) {
			assertEquals(expected, e.getClass());
		}
	}

	@Test
	public void migratedPasswordWorksOnceThenTheLocalCheckApplies() {
		MigrationAwareZoneAwareLocalAuthenticationProvider provider = ctx.getBean("localAuthenticationProvider",
				MigrationAwareZoneAwareLocalAuthenticationProvider.class);
		addUser("authMigrated");
		Authentication auth = login(provider, "authMigrated", "forumPass");
		assertEquals("authMigrated", auth.getName());
		((SynchNotifiableAuthentication) auth).synchDone();
		User stored = ctx.getBean("profileDao", ProfileDao.class).findUserByName("authMigrated", "kablink");
		assertEquals("", stored.getCustomAttribute("forumPassword").getValue());
		assertRefused(provider, "authMigrated", "forumPass", BadCredentialsException.class);
		assertEquals("authMigrated", login(provider, "authMigrated", "ownPass").getName());
	}

	@Test
	public void wrongPasswordUnknownUserAndDisabledAccountAreRefused() {
		MigrationAwareZoneAwareLocalAuthenticationProvider provider = ctx.getBean("localAuthenticationProvider",
				MigrationAwareZoneAwareLocalAuthenticationProvider.class);
		addUser("authWrong");
		// While the forum password attribute is still set, the user's own password is refused.
		assertRefused(provider, "authWrong", "ownPass", BadCredentialsException.class);
		assertRefused(provider, "authNobody", "forumPass", UsernameNotFoundException.class);
		User disabled = addUser("authDisabled");
		disabled.setDisabled(true);
		ctx.getBean("coreDao", CoreDao.class).update(disabled);
		// A disabled account is refused as if the user were unknown, even with the correct forum
		// password.
		assertRefused(provider, "authDisabled", "forumPass", UsernameNotFoundException.class);
	}

	@Test
	public void withoutTheMigrationSettingTheLocalCheckDecides() throws Exception {
		MigrationAwareZoneAwareLocalAuthenticationProvider provider = new MigrationAwareZoneAwareLocalAuthenticationProvider();
		// Only setZoneName runs while the setting is empty, and the provider still takes the
		// no-migration path after the property is cleared.
		System.setProperty("migration.password.field.name", "");
		try {
			provider.setZoneName("kablink");
		} finally {
			System.clearProperty("migration.password.field.name");
		}
		addUser("authPlain");
		assertRefused(provider, "authPlain", "forumPass", BadCredentialsException.class);
		Authentication auth = login(provider, "authPlain", "ownPass");
		((SynchNotifiableAuthentication) auth).synchDone();
		User stored = ctx.getBean("profileDao", ProfileDao.class).findUserByName("authPlain", "kablink");
		// Logging in with the own password leaves the forum hash in place.
		assertEquals(MD5_STORED, stored.getCustomAttribute("forumPassword").getValue());
	}
}
