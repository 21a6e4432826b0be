// Stand-in for the host application's SimpleTriggerJob (not in this repository): only the members this project uses.
package org.kablink.teaming.jobs;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.kablink.teaming.context.request.RequestContext;
import org.kablink.teaming.context.request.RequestContextHolder;
import org.kablink.teaming.context.request.RequestContextUtil;
import org.kablink.teaming.dao.ProfileDao;
import org.kablink.teaming.domain.NoUserByTheNameException;
import org.kablink.teaming.domain.User;
import org.kablink.teaming.util.SpringContextUtil;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;

/**
 * A Quartz job repeated every so many seconds. The subclass is the job class: Quartz makes a new
 * instance of it for each firing (so it needs a public no-argument constructor) and calls doExecute.
 * The Quartz Scheduler is the one set on the object, or else the "scheduler" bean.
 */
public abstract class SimpleTriggerJob implements Job {

	public static final String ZONEID = "zoneId";

	protected Log logger = LogFactory.getLog(getClass());

	private Scheduler scheduler;

	public void setScheduler(Scheduler scheduler) {
		this.scheduler = scheduler;
	}

	protected Scheduler getScheduler() {
		if (scheduler == null)
			scheduler = (Scheduler) SpringContextUtil.getBean("scheduler");
		return scheduler;
	}

	/**
	 * Runs doExecute for the job's zone: a thread without a request context works, for the time of
	 * the run, as the zone's administrator (or for the zone alone when that account is missing).
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {
		RequestContext old = RequestContextHolder.getRequestContext();
		Object zoneId = context.getMergedJobDataMap().get(ZONEID);
		boolean setContext = old == null && zoneId != null;
		if (setContext)
			setZoneContext((Long) zoneId);
		try {
			doExecute(context);
		} finally {
			if (setContext)
				RequestContextHolder.setRequestContext(old);
		}
	}

	private void setZoneContext(Long zoneId) {
		try {
			ProfileDao profileDao = (ProfileDao) SpringContextUtil.getBean("profileDao");
			User admin = profileDao.getReservedUser(User.SUPER_USER_INTERNALID, zoneId);
			RequestContextUtil.setThreadContext(admin).resolve();
		} catch (NoUserByTheNameException e) {
			logger.warn("Zone " + zoneId + " has no administrator: running the job for the zone alone");
			RequestContext rc = new RequestContext(null, null);
			rc.setZoneId(zoneId);
			RequestContextHolder.setRequestContext(rc);
		}
	}

	protected abstract void doExecute(JobExecutionContext context) throws JobExecutionException;

	/**
	 * Registers the job and its repeating trigger, replacing a job of the same name and group.
	 * The first firing comes one interval from now.
	 */
	protected void schedule(SimpleJobDescription job) {
		JobKey jobKey = new JobKey(job.getJobName(), job.getJobGroup());
		JobDataMap data = new JobDataMap();
		if (job.getZoneId() != null)
			data.put(ZONEID, job.getZoneId());
		JobDetail jobDetail = JobBuilder.newJob(job.getJobClass())
				.withIdentity(jobKey)
				.withDescription(job.getJobDescription())
				.usingJobData(data)
				.build();
		long intervalMillis = job.getIntervalSeconds() * 1000L;
		Trigger trigger = TriggerBuilder.newTrigger()
				.withIdentity(job.getJobName(), job.getJobGroup())
				.forJob(jobKey)
				.startAt(new Date(System.currentTimeMillis() + intervalMillis))
				.withSchedule(SimpleScheduleBuilder.simpleSchedule()
						.withIntervalInMilliseconds(intervalMillis)
						.repeatForever())
				.build();
		try {
			Scheduler s = getScheduler();
			if (s.checkExists(jobKey))
				s.deleteJob(jobKey);
			s.scheduleJob(jobDetail, trigger);
			logger.info("Scheduled job " + jobKey + " every " + job.getIntervalSeconds() + " seconds");
		} catch (SchedulerException e) {
			throw new IllegalStateException("Cannot schedule job " + jobKey, e);
		}
	}

	/** Removes the trigger and, with it, the job; nothing happens when there is none. */
	protected void unscheduleJob(String jobName, String jobGroup) {
		try {
			getScheduler().unscheduleJob(new TriggerKey(jobName, jobGroup));
		} catch (SchedulerException e) {
			throw new IllegalStateException("Cannot unschedule job " + jobGroup + "." + jobName, e);
		}
	}

	/**
	 * What to schedule: the job's class (that of the given job object), the zone it works for, its
	 * name, group and description, and how many seconds apart it fires.
	 */
	public static class SimpleJobDescription {
		private final Class<? extends SimpleTriggerJob> jobClass;
		private final Long zoneId;
		private final String jobName;
		private final String jobGroup;
		private final String jobDescription;
		private final int intervalSeconds;

		public SimpleJobDescription(SimpleTriggerJob job, Long zoneId, String jobName, String jobGroup,
				String jobDescription, int intervalSeconds) {
			this.jobClass = job.getClass();
			this.zoneId = zoneId;
			this.jobName = jobName;
			this.jobGroup = jobGroup;
			this.jobDescription = jobDescription;
			this.intervalSeconds = intervalSeconds;
		}

		public Class<? extends SimpleTriggerJob> getJobClass() {
			return jobClass;
		}

		public Long getZoneId() {
			return zoneId;
		}

		public String getJobName() {
			return jobName;
		}

		public String getJobGroup() {
			return jobGroup;
		}

		public String getJobDescription() {
			return jobDescription;
		}

		public int getIntervalSeconds() {
			return intervalSeconds;
		}
	}
}
