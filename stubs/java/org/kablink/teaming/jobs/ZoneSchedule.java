// Stand-in for the host application's ZoneSchedule (not in this repository): only the members this project uses.
package org.kablink.teaming.jobs;

import org.kablink.teaming.domain.Workspace;

/**
 * A module with scheduled jobs per zone.
 */
public interface ZoneSchedule {

	/** Stops every job this module scheduled for the zone (its top workspace). */
	void stopScheduledJobs(Workspace zone);
}
