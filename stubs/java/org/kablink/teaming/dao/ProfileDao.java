// Stand-in for the host application's ProfileDao (users and groups; not in this repository): only the members this project uses, over Hibernate.
package org.kablink.teaming.dao;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.kablink.teaming.NoObjectByTheIdException;
import org.kablink.teaming.domain.Group;
import org.kablink.teaming.domain.NoUserByTheNameException;
import org.kablink.teaming.domain.NoWorkspaceByTheNameException;
import org.kablink.teaming.domain.User;
import org.kablink.teaming.domain.Workspace;

/** Name lookups ignore case and skip deleted principals; the reserved lookups "dead or alive" do not. */
public class ProfileDao extends HibernateDao {

	private static final String PRINCIPAL = "org.kablink.teaming.domain.Principal";
	private static final String USER = "org.kablink.teaming.domain.User";
	private static final String GROUP = "org.kablink.teaming.domain.Group";

	/** The reserved user with that internal id in the zone, unless deleted. */
	public User getReservedUser(String internalId, Long zoneId) throws NoUserByTheNameException {
		User user = (User) findFirst("from " + USER + " u where u.internalId=:internalId and u.zoneId=:zoneId and u.deleted=false",
				params("internalId", internalId, "zoneId", zoneId));
		if (user == null)
			throw new NoUserByTheNameException(internalId);
		return user;
	}

	/** The reserved user with that internal id in the zone, deleted or not. */
	public User getReservedUserDeadOrAlive(String internalId, Long zoneId) throws NoUserByTheNameException {
		User user = (User) findFirst("from " + USER + " u where u.internalId=:internalId and u.zoneId=:zoneId order by u.id",
				params("internalId", internalId, "zoneId", zoneId));
		if (user == null)
			throw new NoUserByTheNameException(internalId);
		return user;
	}

	/** The id of the reserved group with that internal id in the zone, or null. */
	public Long getReservedGroupId(String internalId, Long zoneId) {
		return (Long) findFirst("select g.id from " + GROUP + " g where g.internalId=:internalId and g.zoneId=:zoneId order by g.id",
				params("internalId", internalId, "zoneId", zoneId));
	}

	/** The user of that name in the zone of that name. */
	public User findUserByName(String userName, String zoneName) throws NoWorkspaceByTheNameException, NoUserByTheNameException {
		Workspace top = (Workspace) findFirst("from org.kablink.teaming.domain.Workspace w "
				+ "where w.name=:name and w.parentBinder is null order by w.id", params("name", zoneName));
		if (top == null)
			throw new NoWorkspaceByTheNameException(zoneName);
		User user = (User) findFirst("from " + USER + " u where lower(u.name)=lower(:name) and u.zoneId=:zoneId and u.deleted=false",
				params("name", userName, "zoneId", top.getId()));
		if (user == null)
			throw new NoUserByTheNameException(userName);
		return user;
	}

	public Group loadGroup(Long groupId, Long zoneId) throws NoObjectByTheIdException {
		Group group = (Group) execute(session -> session.get(Group.class, groupId));
		if (group == null || (zoneId != null && !zoneId.equals(group.getZoneId())))
			throw new NoObjectByTheIdException("No group with the id " + groupId);
		return group;
	}

	/** The ids of every group the principal is in, directly or through other groups. */
	public Set<Long> getAllGroupMembership(Long principalId, Long zoneId) {
		Set<Long> result = new HashSet<Long>();
		Set<Long> frontier = new HashSet<Long>();
		frontier.add(principalId);
		while (!frontier.isEmpty()) {
			List<Long> groupIds = find("select distinct g.id from " + GROUP + " g join g.members m "
					+ "where m.id in (:ids) and g.zoneId=:zoneId and g.deleted=false",
					params("ids", frontier, "zoneId", zoneId), 0);
			frontier = new HashSet<Long>();
			for (Long id : groupIds) {
				if (result.add(id))
					frontier.add(id);
			}
		}
		return result;
	}

	public Long findPrincipalIdByName(String name, Long zoneId) {
		return findIdBy(PRINCIPAL, "name", name, zoneId);
	}

	public Long findPrincipalIdByForeignName(String foreignName, Long zoneId) {
		return findIdBy(PRINCIPAL, "foreignName", foreignName, zoneId);
	}

	public Long findPrincipalIdByTypelessDN(String typelessDN, Long zoneId) {
		return findIdBy(PRINCIPAL, "typelessDN", typelessDN, zoneId);
	}

	public Long findPrincipalIdByObjectSid(String objectSid, Long zoneId) {
		return findIdBy(PRINCIPAL, "objectSid", objectSid, zoneId);
	}

	public Long findPrincipalIdByDomainAndSamaccount(String domainName, String samAccountName, Long zoneId) {
		return findIdByDomainAndSamaccount(PRINCIPAL, domainName, samAccountName, zoneId);
	}

	public Long findUserIdByName(String name, Long zoneId) {
		return findIdBy(USER, "name", name, zoneId);
	}

	public Long findUserIdByForeignName(String foreignName, Long zoneId) {
		return findIdBy(USER, "foreignName", foreignName, zoneId);
	}

	public Long findUserIdByTypelessDN(String typelessDN, Long zoneId) {
		return findIdBy(USER, "typelessDN", typelessDN, zoneId);
	}

	public Long findUserIdByObjectSid(String objectSid, Long zoneId) {
		return findIdBy(USER, "objectSid", objectSid, zoneId);
	}

	public Long findUserIdByDomainAndSamaccount(String domainName, String samAccountName, Long zoneId) {
		return findIdByDomainAndSamaccount(USER, domainName, samAccountName, zoneId);
	}

	private Long findIdBy(String entityName, String property, String value, Long zoneId) {
		if (value == null)
			return null;
		return (Long) findFirst("select p.id from " + entityName + " p where lower(p." + property + ")=lower(:value) "
				+ "and p.zoneId=:zoneId and p.deleted=false order by p.id",
				params("value", value, "zoneId", zoneId));
	}

	private Long findIdByDomainAndSamaccount(String entityName, String domainName, String samAccountName, Long zoneId) {
		if (domainName == null || samAccountName == null)
			return null;
		return (Long) findFirst("select p.id from " + entityName + " p where lower(p.domainName)=lower(:domainName) "
				+ "and lower(p.samAccountName)=lower(:samAccountName) and p.zoneId=:zoneId and p.deleted=false order by p.id",
				params("domainName", domainName, "samAccountName", samAccountName, "zoneId", zoneId));
	}
}
