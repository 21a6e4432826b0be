/*
 * Runs as a Quartz simple-trigger job. On each firing it fetches the index nodes through the admin
 * module and tries to apply pending deferred update log records on each eligible node. Nodes with
 * no pending records, or in 'noaccess' user mode, are skipped. A failure on one node is logged
 * without stopping the others, so that node is tried again on the next firing. schedule and remove
 * both use the zone id as the job name within one fixed group, so the same key identifies the job
 * in both calls.
 */
package com.novell.teaming.jobs;

import java.util.List;

import org.kablink.teaming.domain.IndexNode;
import org.kablink.teaming.jobs.SimpleTriggerJob;
import org.kablink.teaming.module.admin.AdminModule;
import org.kablink.teaming.util.SpringContextUtil;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class DefaultApplyDeferredUpdateLogs extends SimpleTriggerJob implements ApplyDeferredUpdateLogs {
	
	protected void doExecute(JobExecutionContext context) throws JobExecutionException {
		AdminModule adminModule = (AdminModule) SpringContextUtil.getBean("adminModule");
		
		// A null list ends the run early; an empty list simply skips the loop.
		List<IndexNode> indexNodes = adminModule.retrieveIndexNodes();
		
		if (indexNodes == null) {
			if (logger.isTraceEnabled())
				logger.trace("There is no index node. No need to check deferred update logs");
			return;
		}
		
		if (logger.isTraceEnabled())
			logger.trace("Checking deferred update logs on " + indexNodes.size() + " index nodes");
		
		for (IndexNode indexNode : indexNodes) {
			if (indexNode.getNoDeferredUpdateLogRecords()) {
				// nothing to do for this index node
				if (logger.isTraceEnabled())
					logger.trace("Index node " + indexNode.toString() + " has no deferred update log");
				continue;
			}
			
			String userModeAccess = indexNode.getUserModeAccess();
			if ("noaccess".equals(userModeAccess)) {
				// nothing to do for this index node
				if (logger.isDebugEnabled()) {
					logger.debug("Index node "
									+ indexNode.toString()
									+ " has deferred update logs, but it is in '"
									+ "noaccess"
									+ "' mode: Skipping");
				}
				continue;
			}
			
			logger.info("Index node " + indexNode.toString() + " has deferred update logs, and it is in '"+ userModeAccess + "' mode: Attempting to apply");
			// Exceptions are caught per node, so the loop still continues to the next node.
			try {
				adminModule.applyDeferredUpdateLogRecords(indexNode);
				logger.info("Successfully applied deferred update logs on the index node "
								+ indexNode.toString());
			}
			catch (Exception e) {
				logger.error("Failed to automatically apply deferred update logs on the index node "
								+ indexNode.toString()
								+ ": Will try again in the next cycle. If this problem persists it may require administrator intervention.", e);
			}
		}
		if (logger.isTraceEnabled())
			logger.trace("Done checking deferred update logs");
	}

	public void schedule(Long zoneId, int intervalSeconds) {
		// The zone id string is the job name and the fixed group completes the key. remove must
		// build the same pair to unschedule the job.
		schedule(new SimpleJobDescription(this, zoneId, zoneId.toString(), 
    			APPLY_DEFERRED_UPDATE_LOGS_GROUP, APPLY_DEFERRED_UPDATE_LOGS_DESCRIPTION, 
    			intervalSeconds));
	}

	public void remove(Long zoneId) {
    	unscheduleJob(zoneId.toString(), APPLY_DEFERRED_UPDATE_LOGS_GROUP);
	}
}
