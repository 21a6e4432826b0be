/*
 * Runs a background daemon thread that hands pending net folder full sync tasks to the full-sync
 * async pool. After an initial delay the thread loops forever. Each round claims tasks one at a
 * time from the core DAO queue, marking each as taken under a row lock. It then submits each task
 * to run as the file sync agent, until the pool is full or the queue is empty. Between rounds it
 * waits for the interval, or until newWorkAdded or taskCompleted wakes it early. getInstance
 * creates and starts the thread; when the enable property is false no thread exists and the notify
 * methods do nothing.
 */
package com.novell.teaming.module.folder.impl;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.kablink.teaming.ConfigurationException;
import org.kablink.teaming.dao.CoreDao;
import org.kablink.teaming.dao.FolderDao;
import org.kablink.teaming.dao.ProfileDao;
import org.kablink.teaming.domain.BinderState;
import org.kablink.teaming.domain.Folder;
import org.kablink.teaming.domain.NoFolderByTheIdException;
import org.kablink.teaming.domain.NoUserByTheNameException;
import org.kablink.teaming.domain.User;
import org.kablink.teaming.module.folder.FolderModule;
import org.kablink.teaming.runasync.RunAsyncCallback;
import org.kablink.teaming.runasync.RunAsyncManager;
import org.kablink.teaming.util.NetworkUtil;
import org.kablink.teaming.util.SPropsUtil;
import org.kablink.teaming.util.SessionUtil;
import org.kablink.teaming.util.SpringContextUtil;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class NetFolderFullSyncCoordinator implements Runnable {
	
	private Log logger = LogFactory.getLog(getClass());
	
	/**
	 * Null when the coordinator is disabled; start, newWorkAdded and taskCompleted check it.
	 */
	private Thread nfFullSyncCoordinatorThread;
	
    public static NetFolderFullSyncCoordinator getInstance() {
    	NetFolderFullSyncCoordinator coordinator = new NetFolderFullSyncCoordinator();
    	coordinator.start();
    	return coordinator;
	}
	
	NetFolderFullSyncCoordinator() {
		if (SPropsUtil.getBoolean("nf.full.sync.coordinator.enable", true)) {
			logger.info("Net folder full sync coordinator is enabled");
	        // Daemon, so this endless loop does not keep the JVM alive at shutdown.
	        nfFullSyncCoordinatorThread = new Thread(this, "netfolder-fullsync-coordinator");
	        nfFullSyncCoordinatorThread.setDaemon(true);
		}
		else {
			logger.info("Net folder full sync coordinator is disabled");
		}
	}
	
	void start() {
		if (nfFullSyncCoordinatorThread != null) {
			nfFullSyncCoordinatorThread.start();
		}
	}
	
	public void shutdown() {
	}
	
	public void run() {
		try {
			doRun();
		}
		catch(Exception e) {
			logger.error("Error in net folder full sync coordinator", e);
			// Anything escaping doRun is logged and then ends the thread. Errors inside a round
			// are caught in doRun's loop instead.
			throw e;
		}
	}
	
	private void doRun() {
		final int initialDelaySec = SPropsUtil.getInt("nf.full.sync.coordinator.initial.delay", 60);
		if (logger.isDebugEnabled()) {
			logger.debug("Delaying for " + initialDelaySec + "seconds after startup");
		}
		if (initialDelaySec > 0) {
			try {
				// Converts seconds to milliseconds, so the default 60 sleeps 60000 ms. An
				// interrupt just ends the delay early.
				Thread.sleep(initialDelaySec * 1000);
			} catch (InterruptedException e) {
				// Ok
			}
		}
		final int intervalSec = SPropsUtil.getInt("nf.full.sync.coordinator.interval", 60);
		for(;;) {
			try {
				doOneRound();
			}
			catch(Exception e) {
				logger.error("Error coordinating full sync", e);
			}
			if (logger.isTraceEnabled()) {
				logger.trace("Sleeping for " + intervalSec + " seconds...");
			}
			synchronized (this) {
				try {
					// Waiting on this monitor lets newWorkAdded and taskCompleted cut the pause
					// short via notify. An intervalSec of 0 makes wait(0) block until such a
					// notify arrives.
					wait(intervalSec * 1000); 
				} catch (InterruptedException e) {
					// Ok
				}
			}
		}
	}
	
	public void newWorkAdded() {
		if (nfFullSyncCoordinatorThread != null) {
			synchronized (this) {
				this.notify();
			}
		}
	}
	
	public void taskCompleted() {
		if (nfFullSyncCoordinatorThread != null) {
			synchronized (this) {
				this.notify();
			}
		}
	}

	private void doOneRound() {
		try {
			// Each round starts with a half-second pause, so even a notify leads to dispatch no
			// sooner than 500 ms later.
			Thread.sleep(500);
		} catch (InterruptedException ignore) {
			// ok
		}
		
		// A session covers the DAO calls of the whole round and is closed in the finally block,
		// even on early return or exception.
		SessionUtil.sessionStartup();
		try {
			// Determine how many threads are busy
			for(;;) {
				int poolActiveCount = getRunAsyncManager().getPoolActiveCount(RunAsyncManager.TaskType.FULL_SYNC);
				int poolMaxCount    = getRunAsyncManager().getPoolMaximumSize(RunAsyncManager.TaskType.FULL_SYNC);
				// Stops dispatching once active threads reach the pool maximum, for example 4 of
				// 4. Remaining tasks wait for a later round, which taskCompleted can trigger.
				if (poolActiveCount >= poolMaxCount) {
					if (logger.isDebugEnabled()) {
						logger.debug("All threads are currently busy executing tasks");
					}
					return;
				}
				
				// get the next task
				final Long binderStateId = getCoreDao().peekFullSyncTask();
				if (binderStateId == null) {
					if (logger.isTraceEnabled()) {
						logger.trace("No more task to execute");
					}
					return;
				}
				
				// prepare the task
				final BinderState state = prepareFullSyncTask(binderStateId);
				// Null means the state was not found or was not in ready status, so the loop peeks
				// again.
				if (state == null) {
					logger.warn("Unable to prepare full synchronization for the net folder " + binderStateId);
					continue;
				}
				
				if (logger.isDebugEnabled()) {
					logger.debug("Starting asynchronous execution of full sync on the net folder " + state.getBinderId());
				}
				// loadFolder throws if the folder is deleted. That exception leaves this round
				// after the task was already marked taken, and it is logged by doRun's loop.
				executeFullSyncTaskAsynchronously(
								state.getBinderId(),
								loadFolder(state.getBinderId()).isFullSyncDirOnly(),
								state.getZoneId());
			}
		}
		finally {
			SessionUtil.sessionStop();
		}
	}
	
	private BinderState prepareFullSyncTask(final Long binderStateId) {
		return getTransactionTemplate().execute(
			new TransactionCallback<BinderState>() {
				public BinderState doInTransaction(TransactionStatus status) {
					// Loading with a lock inside the transaction keeps two concurrent claimers
					// from both seeing ready. The claimer records taken together with this host's
					// IPv4 address.
					BinderState state = (BinderState) getCoreDao().loadLocked(BinderState.class, binderStateId);
					if (state != null) {
						BinderState.FullSyncStats stats = state.getFullSyncStats();
						if (BinderState.FullSyncStatus.ready == stats.getStatus()) {
							stats.setStatus(BinderState.FullSyncStatus.taken, NetworkUtil.getLocalHostIPv4Address());
						}
						else {
							state = null;
						}
					}
					return state;
				}
			});
	}
	
	private void executeFullSyncTaskAsynchronously(final Long netFolderId, final Boolean dirOnly, Long zoneId) {
		    getRunAsyncManager().execute(new RunAsyncCallback<Boolean>() {
				public Boolean doAsynchronously() throws Exception {
					// Runs on a pool thread of the FULL_SYNC type, as the user returned by
					// getFileSyncAgent, and yields the Boolean from fullSynchronize.
					return getFolderModule().fullSynchronize(netFolderId, dirOnly, null);
				}
		    }, RunAsyncManager.TaskType.FULL_SYNC, getFileSyncAgent(zoneId));
	}
	
	private User getFileSyncAgent(Long zoneId) throws ConfigurationException {
		try {
			// Looks up the reserved account by its fixed id. A missing account becomes a
			// ConfigurationException, which stops the current round.
			return getProfileDao().getReservedUser("402883b90d0de1f3010d0df5582b001e", zoneId);
		}
		catch(NoUserByTheNameException e) {
			throw new ConfigurationException("File sync agent account is not found", e);
		}
	}
	
	private Folder loadFolder(Long folderId) throws NoFolderByTheIdException {
		Folder folder = getFolderDao().loadFolder(folderId, null);
		// A deleted folder is treated as if it did not exist.
		if(folder.isDeleted())
			throw new NoFolderByTheIdException(folderId);
		return folder;
	}
	
	/**
	 * Beans are looked up from the Spring context on each call, because this object is created
	 * with new rather than by Spring.
	 */
	private CoreDao getCoreDao() {
		return (CoreDao) SpringContextUtil.getBean("coreDao");
	}
	
	private FolderDao getFolderDao() {
		return (FolderDao) SpringContextUtil.getBean("folderDao");
	}
	
	private ProfileDao getProfileDao() {
		return (ProfileDao) SpringContextUtil.getBean("profileDao");
	}
	
	private FolderModule getFolderModule() {
		return (FolderModule) SpringContextUtil.getBean("folderModule");
	}

	private TransactionTemplate getTransactionTemplate() {
		return (TransactionTemplate) SpringContextUtil.getBean("transactionTemplate");
	}
	
	private RunAsyncManager getRunAsyncManager() {
		return (RunAsyncManager) SpringContextUtil.getBean("runAsyncManager");
	}
	
	public static void main(String[] args) throws Exception {
		// Prints the local host address three ways. Each call is the static
		// InetAddress.getLocalHost inherited by the subclasses, so all three resolve the same way.
		System.out.println(InetAddress.getLocalHost().getHostAddress());
		System.out.println(Inet4Address.getLocalHost().getHostAddress());
		System.out.println(Inet6Address.getLocalHost().getHostAddress());
	}	
	
}
