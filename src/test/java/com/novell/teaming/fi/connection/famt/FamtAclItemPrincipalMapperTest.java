/*
 * Saves a user and a group that contains it, both filled with every kind of directory id by
 * principal. It checks that the mapper resolves each id type to them, refuses mismatches and an
 * unknown type, and turns the user back into file-system ids and group ids. A second test checks
 * that the permission mapper maps read, write and owner to three roles in both directions and
 * refuses delete.
 */
package com.novell.teaming.fi.connection.famt;

import static org.junit.Assert.*;

import org.junit.Test;
import org.kablink.teaming.context.request.RequestContextHolder;
import org.kablink.teaming.dao.CoreDao;
import org.kablink.teaming.dao.ProfileDao;
import org.kablink.teaming.domain.*;
import org.kablink.teaming.fi.connection.acl.AclItemPermissionMappingException;
import org.kablink.teaming.fi.connection.acl.AclItemPrincipalMappingException;
import org.kablink.teaming.security.function.FunctionManager;
import org.springframework.context.ApplicationContext;

import example.ExampleHost;

public class FamtAclItemPrincipalMapperTest {

	@Test
	public void everyIdTypeUserAndGroupLookupsAndFileSystemIdsMap() throws Exception {
		ApplicationContext ctx = ExampleHost.start();
		Long zoneId = RequestContextHolder.getRequestContext().getZoneId();
		String n = "f9" + System.nanoTime();
		// The shared nanosecond prefix plus u or g makes both names unique, so lookups cannot hit
		// principals saved by an earlier run.
		User user = principal(new User(), n + "u", zoneId);
		ctx.getBean("coreDao", CoreDao.class).save(user);
		Group group = principal(new Group(), n + "g", zoneId);
		group.getMembers().add(user);
		ctx.getBean("coreDao", CoreDao.class).save(group);
		FamtAclItemPrincipalMapper mapper = ctx.getBean("famtAclItemPrincipalMapper", FamtAclItemPrincipalMapper.class);
		// Each entry is an id type and a format pattern, and formatting with the name rebuilds the
		// value principal stored: sid S-1-5-%s becomes S-1-5- followed by the name. The
		// typeless_dn value lacks the leading dot that principal stores, yet it still resolves.
		for (String id : new String[] {"fqdn cn=%s,o=acme", "typeless_dn %s.acme", "sid S-1-5-%s", "name %s", "domain_sam ACME\\%s"}) {
			String[] t = id.split(" ");
			assertEquals(user.getId(), mapper.toVibeUserId(t[0], String.format(t[1], n + "u")));
			assertEquals(group.getId(), mapper.toVibePrincipalId(t[0], String.format(t[1], n + "g")));
		}
		// The SID S-1-1-0, given with an upper-case type, maps to the reserved group fetched by
		// that id rather than to a saved principal.
		assertEquals(ctx.getBean("profileDao", ProfileDao.class).getReservedGroupId("402883b90d0de1f3010d0df5582b0006", zoneId),
				mapper.toVibePrincipalId("SID", "S-1-1-0"));
		// toVibeUserId refuses a group's name, a domain_sam value without the domain prefix, and
		// the email id type.
		for (String bad : new String[] {"name " + n + "g", "domain_sam " + n + "u", "email " + n + "u"}) {
			try {
				mapper.toVibeUserId(bad.split(" ")[0], bad.split(" ")[1]);
				fail(bad);
			} catch (AclItemPrincipalMappingException groupNoDomainOrUnknownType) {
			}
		}
		// Copying into a TreeMap sorts the keys so the map prints in a fixed order. fqdn is the
		// foreign name, and sam and domain come from the fields set by principal.
		assertEquals("{domain=ACME, fqdn=cn=" + n + "u,o=acme, sam=" + n + "u}", new java.util.TreeMap<String, String>(mapper.toFileSystemPrincipalId(user)).toString());
		// The user's group ids come from the saved group it belongs to, each printed as a
		// one-element collection.
		assertEquals("{fqdn=[cn=" + n + "g,o=acme], sam=[" + n + "g]}", new java.util.TreeMap<String, Object>(mapper.toFileSystemGroupIds(user)).toString());
		try {
			// The current request's user is refused, unlike the user built by principal.
			mapper.toFileSystemPrincipalId(RequestContextHolder.getRequestContext().getUser());
			fail();
		} catch (AclItemPrincipalMappingException notFromLdap) {
		}
	}

	@Test
	public void permissionNamesMapToTheRoles() throws Exception {
		ApplicationContext ctx = ExampleHost.start();
		FamtAclItemPermissionMapper mapper = ctx.getBean("famtAclItemPermissionMapper", FamtAclItemPermissionMapper.class);
		// Each entry pairs a permission name with a role name that gets the __role. prefix before
		// lookup.
		for (String role : new String[] {"read FilrViewer", "write FilrEditor", "owner FilrContributor"}) {
			String[] r = role.split(" ");
			assertEquals(ctx.getBean("functionManager", FunctionManager.class).findFunctionByName(RequestContextHolder.getRequestContext().getZoneId(),
					"__role." + r[1]).getId(), mapper.toVibeRoleId(r[0]));
			assertEquals(r[0], mapper.toPermissionName("__role." + r[1]));
		}
		try {
			mapper.toVibeRoleId("delete");
			fail();
		} catch (AclItemPermissionMappingException expected) {
		}
	}

	/**
	 * Fills every directory id field from the name, so each id type in the lookup loop has a value
	 * to match.
	 */
	private static <P extends Principal> P principal(P p, String name, Long zoneId) {
		p.setZoneId(zoneId);
		p.setName(name);
		p.setForeignName("cn=" + name + ",o=acme");
		p.setTypelessDN("." + name + ".acme");
		p.setObjectSid("S-1-5-" + name);
		p.setDomainName("ACME");
		p.setSamAccountName(name);
		p.setIdentityInfo(new IdentityInfo(true));
		return p;
	}
}
