// Stand-in for the host application's CoreDao (not in this repository): only the members this project uses, over Hibernate.
package org.kablink.teaming.dao;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.hibernate.LockMode;
import org.hibernate.NonUniqueObjectException;
import org.hibernate.StatelessSession;
import org.hibernate.Transaction;
import org.kablink.teaming.NoObjectByTheIdException;
import org.kablink.teaming.domain.Binder;
import org.kablink.teaming.domain.BinderState;
import org.kablink.teaming.domain.IndexNode;
import org.kablink.teaming.domain.NoBinderByTheNameException;
import org.kablink.teaming.domain.NoWorkspaceByTheNameException;
import org.kablink.teaming.domain.TemplateBinder;
import org.kablink.teaming.domain.Workspace;
import org.kablink.teaming.domain.ZoneConfig;

public class CoreDao extends HibernateDao {

	/** The object of that class and id, or null. */
	public Object load(Class clazz, Serializable id) {
		return execute(session -> session.get(clazz, id));
	}

	/** Like load, with the row locked for update until the transaction ends. */
	public Object loadLocked(Class clazz, Serializable id) {
		return execute(session -> session.get(clazz, id, LockMode.PESSIMISTIC_WRITE));
	}

	public void save(Object obj) {
		execute(session -> session.save(obj));
	}

	/** Writes the state of a (possibly detached) object. */
	public void update(Object obj) {
		execute(session -> {
			if (!session.contains(obj)) {
				try {
					session.update(obj);
				} catch (NonUniqueObjectException e) {
					session.merge(obj);
				}
			}
			return null;
		});
	}

	public Object merge(Object obj) {
		return execute(session -> session.merge(obj));
	}

	public void delete(Object obj) {
		execute(session -> {
			session.delete(session.contains(obj) ? obj : session.merge(obj));
			return null;
		});
	}

	/** Detaches the object from the current session; outside a transaction it is detached already. */
	public void evict(Object obj) {
		org.hibernate.Session session = getBoundSession();
		if (session != null && session.contains(obj))
			session.evict(obj);
	}

	/** Detaches everything from the current session, dropping unflushed changes. */
	public void clear() {
		org.hibernate.Session session = getBoundSession();
		if (session != null)
			session.clear();
	}

	/** Saves the object in a session and transaction of its own, committed at once. */
	public void saveNewSession(Object obj) {
		executeInNewSession(session -> session.save(obj));
	}

	/** Inserts the object in a transaction of its own, with no cascades and no later dirty checks. */
	public void saveNewSessionWithoutUpdate(Object obj) {
		inStatelessSession(session -> session.insert(obj));
	}

	/** Updates the object's row in a transaction of its own, with no cascades. */
	public void updateNewSessionWithoutUpdate(Object obj) {
		inStatelessSession(session -> {
			session.update(obj);
			return null;
		});
	}

	private void inStatelessSession(java.util.function.Function<StatelessSession, Object> work) {
		StatelessSession session = getSessionFactory().openStatelessSession();
		try {
			Transaction tx = session.beginTransaction();
			try {
				work.apply(session);
				tx.commit();
			} catch (RuntimeException e) {
				if (tx.isActive())
					tx.rollback();
				throw e;
			}
		} finally {
			session.close();
		}
	}

	public int executeUpdate(String hql) {
		return executeUpdate(hql, null);
	}

	public int executeUpdate(String hql, Map params) {
		return execute(session -> bind(session.createQuery(hql), params).executeUpdate());
	}

	/** Runs an HQL query with named parameters, returning at most max results (no limit when max <= 0). */
	public List loadObjects(String hql, Map params, int max) {
		return find(hql, params, max);
	}

	/** The top workspace of the zone of that name. */
	public Workspace findTopWorkspace(String zoneName) throws NoWorkspaceByTheNameException {
		Workspace top = (Workspace) findFirst("from org.kablink.teaming.domain.Workspace w "
				+ "where w.name=:name and w.parentBinder is null order by w.id", params("name", zoneName));
		if (top == null)
			throw new NoWorkspaceByTheNameException(zoneName);
		return top;
	}

	public ZoneConfig loadZoneConfig(Long zoneId) throws NoObjectByTheIdException {
		ZoneConfig zoneConfig = (ZoneConfig) load(ZoneConfig.class, zoneId);
		if (zoneConfig == null)
			throw new NoObjectByTheIdException("No zone configuration for the zone " + zoneId);
		return zoneConfig;
	}

	/** The reserved binder with that internal id in the zone, deleted or not. */
	public Binder loadReservedBinder(String internalId, Long zoneId) throws NoBinderByTheNameException {
		Binder binder = (Binder) findFirst("from org.kablink.teaming.domain.Binder b "
				+ "where b.internalId=:internalId and b.zoneId=:zoneId order by b.id",
				params("internalId", internalId, "zoneId", zoneId));
		if (binder == null)
			throw new NoBinderByTheNameException(internalId);
		return binder;
	}

	public List<TemplateBinder> loadTemplates(Long zoneId) {
		return find("from org.kablink.teaming.domain.TemplateBinder t where t.zoneId=:zoneId order by t.id",
				params("zoneId", zoneId), 0);
	}

	/** The index node record of that node and index, or null. */
	public IndexNode findIndexNode(String nodeName, String indexName) {
		return (IndexNode) findFirst("from org.kablink.teaming.domain.IndexNode n "
				+ "where n.nodeName=:nodeName and n.indexName=:indexName",
				params("nodeName", nodeName, "indexName", indexName));
	}

	/** The id of the binder state whose full synchronization has waited longest as ready, or null. */
	public Long peekFullSyncTask() {
		return (Long) findFirst("select s.binderId from org.kablink.teaming.domain.BinderState s "
				+ "where s.fullSyncStats.status=:status order by s.fullSyncStats.statusDate, s.binderId",
				params("status", BinderState.FullSyncStatus.ready));
	}

	/** Whole days since the earliest binder was created (0 when there is none). */
	public int daysSinceInstallation() {
		Date first = (Date) findFirst("select min(b.creation.date) from org.kablink.teaming.domain.Binder b", null);
		if (first == null)
			return 0;
		return (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - first.getTime());
	}
}
