/*
 * Checks both mappers, which come from one application context. The principal mapper turns a
 * numeric id with id type dbid, in any letter case, into a Long, and refuses a non-numeric value
 * and the id type name. The permission mapper links owner and one role in both directions and
 * refuses read.
 */
package com.novell.teaming.fi.connection.cloudfolders;

import static org.junit.Assert.*;

import org.junit.Test;
import org.kablink.teaming.context.request.RequestContextHolder;
import org.kablink.teaming.fi.connection.acl.AclItemPermissionMappingException;
import org.kablink.teaming.fi.connection.acl.AclItemPrincipalMappingException;
import org.kablink.teaming.security.function.FunctionManager;
import org.springframework.context.ApplicationContext;

import example.ExampleHost;

public class CommonAccessAclItemPrincipalMapperTest {

	@Test
	public void dbidsAndTheOwnerPermissionMapAndTheRestIsRefused() throws Exception {
		ApplicationContext ctx = ExampleHost.start();
		CommonAccessAclItemPrincipalMapper principals = ctx.getBean("commonAccessAclItemPrincipalMapper", CommonAccessAclItemPrincipalMapper.class);
		assertEquals(Long.valueOf(42), principals.toVibePrincipalId("dbid", "42"));
		// The upper-case DBID shows that the id type is matched without regard to case.
		assertEquals(Long.valueOf(7), principals.toVibeUserId("DBID", "7"));
		// Each pair fails for a different reason: alice is not a number, and name is not an
		// accepted id type.
		for (String[] bad : new String[][] {{"dbid", "alice"}, {"name", "42"}}) {
			try {
				principals.toVibePrincipalId(bad[0], bad[1]);
				fail(bad[0]);
			} catch (AclItemPrincipalMappingException expected) {
			}
		}
		CommonAccessAclItemPermissionMapper permissions = ctx.getBean("commonAccessAclItemPermissionMapper", CommonAccessAclItemPermissionMapper.class);
		// The expected role id is looked up in the current request's zone through the function
		// manager, so the test holds whatever id the role was given.
		assertEquals(ctx.getBean("functionManager", FunctionManager.class).findFunctionByName(RequestContextHolder.getRequestContext().getZoneId(),
				"__role.FilrContributor").getId(), permissions.toVibeRoleId("owner"));
		assertEquals("owner", permissions.toPermissionName("__role.FilrContributor"));
		try {
			permissions.toVibeRoleId("read");
			fail();
		} catch (AclItemPermissionMappingException expected) {
		}
	}
}
