// Stand-in for the host application's DefaultMirroredFolderSynchronization (not in this repository): only the members this project uses.
package org.kablink.teaming.jobs;

import org.kablink.teaming.module.folder.FolderModule;
import org.kablink.teaming.util.SPropsUtil;
import org.kablink.teaming.util.SpringContextUtil;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerKey;

/**
 * One Quartz job per mirrored folder, named by the folder id, that synchronizes the folder through
 * the "folderModule" bean. The scheduler itself holds the schedule.
 */
public class DefaultMirroredFolderSynchronization extends SimpleTriggerJob implements MirroredFolderSynchronization {

	public static final String GROUP = "mirrored-folder-synchronization";
	public static final String DESCRIPTION = "Synchronize mirrored folder";

	protected void doExecute(JobExecutionContext context) throws JobExecutionException {
		Long folderId = Long.valueOf(context.getJobDetail().getKey().getName());
		FolderModule folderModule = (FolderModule) SpringContextUtil.getBean("folderModule");
		try {
			folderModule.synchronize(folderId, null);
		} catch (RuntimeException e) {
			logger.error("Failed to synchronize mirrored folder " + folderId, e);
			throw new JobExecutionException(e);
		}
	}

	/**
	 * Not scheduled: disabled, with the interval of "job.mirrored.folder.synchronization.interval.seconds"
	 * (default 900).
	 */
	public ScheduleInfo getScheduleInfo(Long zoneId, Long folderId) {
		ScheduleInfo info = new ScheduleInfo(zoneId);
		try {
			Trigger trigger = getScheduler().getTrigger(new TriggerKey(folderId.toString(), GROUP));
			if (trigger instanceof SimpleTrigger) {
				info.setEnabled(true);
				info.setIntervalSeconds((int) (((SimpleTrigger) trigger).getRepeatInterval() / 1000L));
			} else {
				info.setEnabled(false);
				info.setIntervalSeconds(SPropsUtil.getInt("job.mirrored.folder.synchronization.interval.seconds", 900));
			}
		} catch (SchedulerException e) {
			throw new IllegalStateException("Cannot read the schedule of folder " + folderId, e);
		}
		return info;
	}

	public void setScheduleInfo(ScheduleInfo info, Long folderId) {
		if (info.isEnabled())
			schedule(new SimpleJobDescription(this, info.getZoneId(), folderId.toString(), GROUP, DESCRIPTION,
					info.getIntervalSeconds()));
		else
			unscheduleJob(folderId.toString(), GROUP);
	}
}
