/*
 * Translates principal identifiers between file-system ACL entries and the application's own users
 * and groups, in both directions. Lookups toward Vibe IDs choose a ProfileDao query by a
 * case-insensitive ID type and scope it to the current request's zone. They throw when the type is
 * unknown or nothing matches. The reverse direction builds attribute maps from an LDAP-provisioned
 * user, or from that user's LDAP-sourced groups. No state is kept between calls; the DAO is
 * fetched from the Spring context each time.
 */
package com.novell.teaming.fi.connection.famt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.kablink.teaming.context.request.RequestContextHolder;
import org.kablink.teaming.dao.ProfileDao;
import org.kablink.teaming.domain.Group;
import org.kablink.teaming.domain.User;
import org.kablink.teaming.fi.connection.acl.AclItemPrincipalMapper;
import org.kablink.teaming.fi.connection.acl.AclItemPrincipalMappingException;
import org.kablink.teaming.util.SpringContextUtil;
import org.kablink.util.Validator;

/**
 * Teaming's FAMT implementation of AclItemPrincipalMapper.
 */
public class FamtAclItemPrincipalMapper implements AclItemPrincipalMapper {
	private static Log logger = LogFactory
			.getLog(FamtAclItemPrincipalMapper.class);

	/**
	 * Type names accepted by toVibePrincipalId and toVibeUserId; matching ignores case, so "SID"
	 * selects the same branch as "sid".
	 */
	public final static String PRINCIPAL_ID_TYPE_FQDN = "fqdn";
	public final static String PRINCIPAL_ID_TYPE_SID = "sid";
	public final static String PRINCIPAL_ID_TYPE_NAME = "name";
	public final static String PRINCIPAL_ID_TYPE_DOMAIN_SAM = "domain_sam";
	public final static String PRINCIPAL_ID_TYPE_TYPELESS_DN = "typeless_dn";

	/**
	 * Keys of the maps built by toFileSystemPrincipalId and toFileSystemGroupIds; "fqdn" doubles
	 * as a type name above and an attribute key here.
	 */
	public final static String PRINCIPAL_ID_ATTRIBUTE_FQDN = "fqdn";
	public final static String PRINCIPAL_ID_ATTRIBUTE_SAMACCOUNTNAME = "sam";
	public final static String PRINCIPAL_ID_ATTRIBUTE_DOMAIN = "domain";

	/**
	 * S-1-1-0 ("Everyone") is predefined by ADS -- it is not configurable
	 */
	private final static String AD_EVERYONE_GROUP_ID = "s-1-1-0";

	/**
	 * Precondition: RequestContextHolder must hold a request context, since every branch reads its
	 * zone ID. Exactly one branch runs, and an unrecognized type throws before any DAO call.
	 */
	@Override
	public Long toVibePrincipalId(String aclItemPrincipalIdType, String aclItemPrincipalId) throws AclItemPrincipalMappingException {
		if (aclItemPrincipalIdType == null)
			throw new IllegalArgumentException("File system principal ID type cannot be null");
		if (aclItemPrincipalId == null)
			throw new IllegalArgumentException("File system principal ID cannot be null");

		Long vibePrincipalId = null;
		if (aclItemPrincipalIdType.equalsIgnoreCase(PRINCIPAL_ID_TYPE_FQDN)) {
			vibePrincipalId = getProfileDao().findPrincipalIdByForeignName(aclItemPrincipalId, RequestContextHolder.getRequestContext().getZoneId());

		} else if (aclItemPrincipalIdType.equalsIgnoreCase(PRINCIPAL_ID_TYPE_TYPELESS_DN)) {
			// The lookup key is normalized to begin with a dot: "ou=a.o=b" becomes ".ou=a.o=b",
			// while ".ou=a.o=b" passes unchanged.
			vibePrincipalId = getProfileDao().findPrincipalIdByTypelessDN(aclItemPrincipalId.startsWith(".") ? aclItemPrincipalId : "." +aclItemPrincipalId, RequestContextHolder.getRequestContext().getZoneId());
			
		} else if (aclItemPrincipalIdType.equalsIgnoreCase(PRINCIPAL_ID_TYPE_SID)) {
			// The comparison ignores case, so "S-1-1-0" also matches; this SID bypasses the
			// object-SID query and resolves through the reserved-group lookup instead.
			if (AD_EVERYONE_GROUP_ID.equalsIgnoreCase(aclItemPrincipalId)) {
				// Map to Vibe's reserved "everyone" group
				vibePrincipalId = getProfileDao().getReservedGroupId("402883b90d0de1f3010d0df5582b0006", RequestContextHolder.getRequestContext().getZoneId());
			} else {
				vibePrincipalId = getProfileDao().findPrincipalIdByObjectSid(aclItemPrincipalId, RequestContextHolder.getRequestContext().getZoneId());
			}

		} else if (aclItemPrincipalIdType.equalsIgnoreCase(PRINCIPAL_ID_TYPE_NAME)) {
			vibePrincipalId = getProfileDao().findPrincipalIdByName(aclItemPrincipalId, RequestContextHolder.getRequestContext().getZoneId());

		} else if (aclItemPrincipalIdType.equalsIgnoreCase(PRINCIPAL_ID_TYPE_DOMAIN_SAM)) {
			String domainName = this.extractDomainName(aclItemPrincipalId);
			String samaccountName = this.extractSamaccountName(aclItemPrincipalId);
			vibePrincipalId = getProfileDao().findPrincipalIdByDomainAndSamaccount(domainName, samaccountName, RequestContextHolder.getRequestContext().getZoneId());

		} else
			throw new AclItemPrincipalMappingException("Invalid file system principal ID type '"
			+ aclItemPrincipalIdType + "'");

		// Validate that the file system principal ID maps to a Vibe principal ID
		if (vibePrincipalId == null)
			throw new AclItemPrincipalMappingException("File system principal ID '" + aclItemPrincipalId + "' (type=" + aclItemPrincipalIdType + ") cannot map to a principal");

		// Checking the level first avoids building the message string when trace logging is off.
		if (logger.isTraceEnabled()) {
			logger.trace("File system principal ID '" + aclItemPrincipalId + "' (type=" + aclItemPrincipalIdType + ") "
					+ "maps to Vibe principal ID '" + vibePrincipalId + "'");
		}
		return vibePrincipalId;
	}


	@Override
	public Long toVibeUserId(String aclItemPrincipalIdType, String aclItemPrincipalId) throws AclItemPrincipalMappingException {
		if (aclItemPrincipalIdType == null)
			throw new IllegalArgumentException("File system principal ID type cannot be null");
		if (aclItemPrincipalId == null)
			throw new IllegalArgumentException("File system principal ID cannot be null");

		// Mirrors toVibePrincipalId branch for branch, including the dot prefix and the
		// reserved-group lookup for the everyone SID. Apart from that SID, it calls user-specific
		// queries and reports "cannot map to a user" when nothing matches.
		Long vibeUserId = null;
		if (aclItemPrincipalIdType.equalsIgnoreCase(PRINCIPAL_ID_TYPE_FQDN)) {
			vibeUserId = getProfileDao().findUserIdByForeignName(aclItemPrincipalId, RequestContextHolder.getRequestContext().getZoneId());

		} else if (aclItemPrincipalIdType.equalsIgnoreCase(PRINCIPAL_ID_TYPE_TYPELESS_DN)) {
			vibeUserId = getProfileDao().findUserIdByTypelessDN(aclItemPrincipalId.startsWith(".") ? aclItemPrincipalId : "." +aclItemPrincipalId, RequestContextHolder.getRequestContext().getZoneId());
			
		} else if (aclItemPrincipalIdType.equalsIgnoreCase(PRINCIPAL_ID_TYPE_SID)) {
			if (AD_EVERYONE_GROUP_ID.equalsIgnoreCase(aclItemPrincipalId)) {
				// Map to Vibe's reserved "everyone" group
				vibeUserId = getProfileDao().getReservedGroupId("402883b90d0de1f3010d0df5582b0006", RequestContextHolder.getRequestContext().getZoneId());
			} else {
				vibeUserId = getProfileDao().findUserIdByObjectSid(aclItemPrincipalId, RequestContextHolder.getRequestContext().getZoneId());
			}

		} else if (aclItemPrincipalIdType.equalsIgnoreCase(PRINCIPAL_ID_TYPE_NAME)) {
			vibeUserId = getProfileDao().findUserIdByName(aclItemPrincipalId, RequestContextHolder.getRequestContext().getZoneId());

		} else if (aclItemPrincipalIdType.equalsIgnoreCase(PRINCIPAL_ID_TYPE_DOMAIN_SAM)) {
			String domainName = this.extractDomainName(aclItemPrincipalId);
			String samaccountName = this.extractSamaccountName(aclItemPrincipalId);
			vibeUserId = getProfileDao().findUserIdByDomainAndSamaccount(domainName, samaccountName, RequestContextHolder.getRequestContext().getZoneId());

		} else
			throw new AclItemPrincipalMappingException("Invalid file system principal ID type '" + aclItemPrincipalIdType + "'");

		if (vibeUserId == null)
			throw new AclItemPrincipalMappingException("File system principal ID '" + aclItemPrincipalId + "' (type=" + aclItemPrincipalIdType + ") cannot map to a user");

		if (logger.isTraceEnabled()) {
			logger.trace("File system principal ID '" + aclItemPrincipalId + "' (type=" + aclItemPrincipalIdType + ") maps to Vibe user ID '" + vibeUserId + "'");
		}
		
		return vibeUserId;
	}

	/**
	 * Gets the domain name that is part of the FAMT principal.
	 *
	 * The last '\' character is matched to get the domain name.
	 *
	 * @param famtPrincipal			in, format: <domain>\<sam_account>
	 * @return domain name, or an empty string if none is found
	 */
	private String extractDomainName(String famtPrincipal) {
		String domainName;
		int	charPos;

		//Predefine the domain name as empty string
		domainName = "";
		charPos = famtPrincipal.lastIndexOf("\\");
		if ((1 <= charPos) && (3 <= famtPrincipal.length())) {
			//Get the domain name
			domainName = famtPrincipal.substring(0, charPos);
		}

		return domainName;
	}

	/**
	 * Reads the user's sam account name from famt principal
	 *
	 * @param famtPrincipal			in, format: <domain>\<sam_account>
	 * @return sam account name, or an empty string if none is found
	 */
	private String  extractSamaccountName(String famtPrincipal) {
		String  samAccountName;
		int		charPos;

		//Predefine the user's sam account name as empty string
		samAccountName = "";
		// Uses the same conditions as extractDomainName, so both parts are empty or filled
		// together. "DO\" has length 3 and charPos 2, so substring(3) gives an empty sam name even
		// though the domain is "DO".
		charPos = famtPrincipal.lastIndexOf("\\");
		if ((1 <= charPos) && (3 <= famtPrincipal.length())) {
			//Get the user's sam account name
			samAccountName = famtPrincipal.substring(charPos + 1);
		}

		return samAccountName;
	}

	/**
	 * Precondition: vibeUser and its identity info are non-null; a user not from LDAP is rejected.
	 * Each of the three keys is added only when its value passes Validator.isNotNull, so callers
	 * must expect any subset of them. A user with none of the three values throws rather than
	 * returning an empty map.
	 */
	@Override
	public Map<String, String> toFileSystemPrincipalId(User vibeUser) throws AclItemPrincipalMappingException {
		// Only LDAP-provisioned users can map to a file system principal
		if (!vibeUser.getIdentityInfo().isFromLdap())
			throw new AclItemPrincipalMappingException("Vibe user '" + vibeUser.getName() + "' "
					+ "(id=" + vibeUser.getId() + ") is not a LDAP-provisioned user");

		Map<String, String> result = new HashMap<String, String>();

		// 1) Add samaccountname key
		String sAMAccountName = vibeUser.getSamAccountName();
		if (Validator.isNotNull(sAMAccountName)) {
			result.put(PRINCIPAL_ID_ATTRIBUTE_SAMACCOUNTNAME, sAMAccountName);
		}

		// 2) Add domain key
		String domainName = vibeUser.getDomainName();
		if (Validator.isNotNull(domainName)) {
			result.put(PRINCIPAL_ID_ATTRIBUTE_DOMAIN, domainName);
		}

		// 3) Add fqdn key
		String fqdn = vibeUser.getForeignName();
		if (Validator.isNotNull(fqdn)) {
			result.put(PRINCIPAL_ID_ATTRIBUTE_FQDN, fqdn);
		}

		// A FAMT person must map to at least one file system principal
		if (result.isEmpty())
			throw new AclItemPrincipalMappingException("Vibe user '" + vibeUser.getName() + "' "
					+ "(id=" + vibeUser.getId() + ") doesn't map to a file system principal");

		if (logger.isTraceEnabled()) {
			logger.trace("Vibe user '" + vibeUser.getName() + "' " + "(id=" + vibeUser.getId() + ") maps to a "
					+ "file system principal with attributes " + result);
		}
		return result;
	}

	/**
	 * Unlike toFileSystemPrincipalId, this never throws for a user with no usable groups. Both
	 * keys are always present, possibly with empty lists. Groups not provisioned from LDAP are
	 * skipped.
	 */
	public Map<String, List<String>> toFileSystemGroupIds(User vibeUser) throws AclItemPrincipalMappingException {
		// Read all the groups of a Vibe user
		Long zoneId = vibeUser.getZoneId();
		Set<Long> groupIds = getProfileDao().getAllGroupMembership(vibeUser.getId(), zoneId);

		// Convert the Vibe group IDs to a list of SamaccountNames and FQDNs
		List<String> groupsSamaccountName = new ArrayList<String>();
		List<String> groupsFqdn = new ArrayList<String>();
		
		for (Long groupId : groupIds) {
			// One loadGroup call per membership ID, so a user in N groups costs N+1 DAO calls. A
			// group lacking a sam name still adds its foreign name, so the two lists can differ in
			// length and are not index-aligned.
			Group group = getProfileDao().loadGroup(groupId, zoneId);
			if (group.getIdentityInfo().isFromLdap()) {
				if (Validator.isNotNull(group.getSamAccountName())) {
					groupsSamaccountName.add(group.getSamAccountName());
				}
				if (Validator.isNotNull(group.getForeignName())) {
					groupsFqdn.add(group.getForeignName());
				}
			}
		}
		
		//Result contains 2 sub-keys
		Map<String, List<String>> result = new HashMap<String, List<String>>();
		result.put(PRINCIPAL_ID_ATTRIBUTE_SAMACCOUNTNAME, groupsSamaccountName);
		result.put(PRINCIPAL_ID_ATTRIBUTE_FQDN, groupsFqdn);
		
		return result;
	}
	

	/**
	 * Resolved by the bean name "profileDao" on every call; subclasses can override this to supply
	 * a different ProfileDao.
	 */
	protected ProfileDao getProfileDao() {
		return (ProfileDao) SpringContextUtil.getBean("profileDao");
	}
}
