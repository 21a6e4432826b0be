// Stand-in support for the host database (not in this repository): the transaction manager over the Hibernate SessionFactory.
package org.kablink.teaming.dao;

import org.hibernate.FlushMode;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionSystemException;
import org.springframework.transaction.support.AbstractPlatformTransactionManager;
import org.springframework.transaction.support.DefaultTransactionStatus;
import org.springframework.transaction.support.SmartTransactionObject;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Binds one Hibernate session to the thread for the length of a transaction, so the DAO calls made
 * inside a TransactionTemplate share that session and its transaction. A session already bound
 * without a transaction is used and left open.
 */
public class SessionFactoryTransactionManager extends AbstractPlatformTransactionManager {

	private SessionFactory sessionFactory;

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	private static class TxObject implements SmartTransactionObject {
		SessionHolder holder;
		boolean newHolder;
		boolean readOnly;
		FlushMode previousFlushMode;

		@Override
		public boolean isRollbackOnly() {
			return holder != null && holder.isRollbackOnly();
		}

		@Override
		public void flush() {
			if (holder != null)
				holder.getSession().flush();
		}
	}

	@Override
	protected Object doGetTransaction() {
		TxObject tx = new TxObject();
		tx.holder = (SessionHolder) TransactionSynchronizationManager.getResource(sessionFactory);
		return tx;
	}

	@Override
	protected boolean isExistingTransaction(Object transaction) {
		TxObject tx = (TxObject) transaction;
		return tx.holder != null && tx.holder.getSession().getTransaction().isActive();
	}

	@Override
	protected void doBegin(Object transaction, TransactionDefinition definition) {
		TxObject tx = (TxObject) transaction;
		if (tx.holder == null) {
			tx.holder = new SessionHolder(sessionFactory.openSession());
			tx.newHolder = true;
			TransactionSynchronizationManager.bindResource(sessionFactory, tx.holder);
		}
		Session session = tx.holder.getSession();
		try {
			if (definition.isReadOnly()) {
				tx.readOnly = true;
				tx.previousFlushMode = session.getHibernateFlushMode();
				session.setDefaultReadOnly(true);
				session.setHibernateFlushMode(FlushMode.MANUAL);
			}
			int timeout = determineTimeout(definition);
			if (timeout != TransactionDefinition.TIMEOUT_DEFAULT)
				session.getTransaction().setTimeout(timeout);
			session.beginTransaction();
		} catch (HibernateException e) {
			release(tx);
			throw new TransactionSystemException("Could not begin a Hibernate transaction", e);
		}
	}

	@Override
	protected void doCommit(DefaultTransactionStatus status) {
		TxObject tx = (TxObject) status.getTransaction();
		try {
			tx.holder.getSession().getTransaction().commit();
		} catch (HibernateException e) {
			throw new TransactionSystemException("Could not commit the Hibernate transaction", e);
		}
	}

	@Override
	protected void doRollback(DefaultTransactionStatus status) {
		TxObject tx = (TxObject) status.getTransaction();
		Session session = tx.holder.getSession();
		try {
			Transaction hibernateTx = session.getTransaction();
			if (hibernateTx.isActive())
				hibernateTx.rollback();
		} catch (HibernateException e) {
			throw new TransactionSystemException("Could not roll back the Hibernate transaction", e);
		} finally {
			// What the session holds may not match the database any more.
			if (!tx.newHolder)
				session.clear();
		}
	}

	@Override
	protected void doSetRollbackOnly(DefaultTransactionStatus status) {
		((TxObject) status.getTransaction()).holder.setRollbackOnly(true);
	}

	@Override
	protected Object doSuspend(Object transaction) {
		TxObject tx = (TxObject) transaction;
		tx.holder = null;
		return TransactionSynchronizationManager.unbindResource(sessionFactory);
	}

	@Override
	protected void doResume(Object transaction, Object suspendedResources) {
		TransactionSynchronizationManager.bindResource(sessionFactory, suspendedResources);
	}

	@Override
	protected void doCleanupAfterCompletion(Object transaction) {
		release((TxObject) transaction);
	}

	private void release(TxObject tx) {
		if (tx.holder == null)
			return;
		Session session = tx.holder.getSession();
		if (tx.newHolder) {
			TransactionSynchronizationManager.unbindResource(sessionFactory);
			session.close();
		} else {
			tx.holder.setRollbackOnly(false);
			if (tx.readOnly && session.isOpen()) {
				session.setDefaultReadOnly(false);
				session.setHibernateFlushMode(tx.previousFlushMode);
			}
		}
	}
}
