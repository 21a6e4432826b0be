// Stand-in for the host application's AbstractLicenseModule (not in this repository): only the members this project uses.
package org.kablink.teaming.module.license.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kablink.teaming.module.impl.CommonDependencyInjection;
import org.kablink.teaming.util.SPropsUtil;

/**
 * User counts of a zone for licence reports. Reserved accounts (admin, guest, agents: those with
 * an internal id) and deleted users are not counted.
 */
public abstract class AbstractLicenseModule extends CommonDependencyInjection {

	private static final String USERS = "select count(u) from org.kablink.teaming.domain.User u"
			+ " where u.zoneId=:zoneId and u.deleted=false and u.internalId is null";

	/** Local accounts: not synchronized from LDAP. */
	protected long countInternalUsers(Long zoneId) {
		return count(USERS + " and u.identityInfo.fromLdap=false", zoneId);
	}

	/** Accounts synchronized from LDAP. */
	protected long countSyncdUsers(Long zoneId) {
		return count(USERS + " and u.identityInfo.fromLdap=true", zoneId);
	}

	/**
	 * Accounts that are neither local nor from LDAP. The users of this host stand-in are one or the
	 * other (IdentityInfo knows no third source), so there are none.
	 */
	protected long countOtherExtUsers(Long zoneId) {
		return 0L;
	}

	/** Accounts that can sign in: not disabled. */
	protected long countActiveUsers(Long zoneId) {
		return count(USERS + " and u.disabled=false", zoneId);
	}

	/** The "guest.access.enabled" host setting (default false). */
	protected boolean isGuestAccessEnabled(Long zoneId) {
		return SPropsUtil.getBoolean("guest.access.enabled", false);
	}

	private long count(String hql, Long zoneId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("zoneId", zoneId);
		List result = getCoreDao().loadObjects(hql, params, 1);
		return ((Number) result.get(0)).longValue();
	}
}
