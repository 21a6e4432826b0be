// Stand-in support for the host database (not in this repository): the base of the host's DAOs.
package org.kablink.teaming.dao;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.query.Query;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Runs each call on the session bound to the current thread (inside a transaction of the
 * SessionFactoryTransactionManager); without one, the call opens a session, runs in a transaction
 * of its own, commits and closes, so what it returns is detached.
 */
public abstract class HibernateDao {

	private SessionFactory sessionFactory;

	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	/** The session bound to this thread, or null. */
	protected Session getBoundSession() {
		SessionHolder holder = (SessionHolder) TransactionSynchronizationManager.getResource(sessionFactory);
		return holder == null ? null : holder.getSession();
	}

	protected <T> T execute(Function<Session, T> work) {
		Session bound = getBoundSession();
		if (bound != null && bound.getTransaction().isActive())
			return work.apply(bound);
		if (bound != null)
			return inTransaction(bound, work);
		Session session = sessionFactory.openSession();
		try {
			return inTransaction(session, work);
		} finally {
			session.close();
		}
	}

	/** Runs the work on a session of its own in a transaction of its own, whatever is bound. */
	protected <T> T executeInNewSession(Function<Session, T> work) {
		Session session = sessionFactory.openSession();
		try {
			return inTransaction(session, work);
		} finally {
			session.close();
		}
	}

	private static <T> T inTransaction(Session session, Function<Session, T> work) {
		Transaction tx = session.beginTransaction();
		try {
			T result = work.apply(session);
			tx.commit();
			return result;
		} catch (RuntimeException | Error e) {
			if (tx.isActive())
				tx.rollback();
			throw e;
		}
	}

	protected static Query bind(Query query, Map params) {
		if (params != null) {
			for (Object o : params.entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				Object value = entry.getValue();
				if (value instanceof java.util.Collection)
					query.setParameterList((String) entry.getKey(), (java.util.Collection) value);
				else if (value instanceof Object[])
					query.setParameterList((String) entry.getKey(), (Object[]) value);
				else
					query.setParameter((String) entry.getKey(), value);
			}
		}
		return query;
	}

	protected static Map<String, Object> params(Object... namesAndValues) {
		Map<String, Object> map = new java.util.HashMap<String, Object>();
		for (int i = 0; i + 1 < namesAndValues.length; i += 2)
			map.put((String) namesAndValues[i], namesAndValues[i + 1]);
		return map;
	}

	/** Runs an HQL query with named parameters; max <= 0 means no limit. */
	protected List find(String hql, Map params, int max) {
		return execute(session -> {
			Query query = bind(session.createQuery(hql), params);
			if (max > 0)
				query.setMaxResults(max);
			return query.list();
		});
	}

	/** The first result of an HQL query with named parameters, or null. */
	protected Object findFirst(String hql, Map params) {
		List result = find(hql, params, 1);
		return result.isEmpty() ? null : result.get(0);
	}
}
