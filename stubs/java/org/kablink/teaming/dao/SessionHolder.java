// Stand-in support for the host database (not in this repository): the Hibernate session bound to a thread.
package org.kablink.teaming.dao;

import org.hibernate.Session;

/**
 * Bound with TransactionSynchronizationManager under the SessionFactory as key, by the transaction
 * manager for the length of a transaction. The DAOs use a bound session when there is one.
 */
public class SessionHolder {

	private final Session session;
	private boolean rollbackOnly;

	public SessionHolder(Session session) {
		this.session = session;
	}

	public Session getSession() {
		return session;
	}

	public boolean isRollbackOnly() {
		return rollbackOnly;
	}

	public void setRollbackOnly(boolean rollbackOnly) {
		this.rollbackOnly = rollbackOnly;
	}
}
