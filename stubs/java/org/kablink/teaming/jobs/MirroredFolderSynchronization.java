// Stand-in for the host application's MirroredFolderSynchronization (not in this repository): only the members this project uses.
package org.kablink.teaming.jobs;

/**
 * The schedule on which a mirrored folder is synchronized with its resource.
 */
public interface MirroredFolderSynchronization {

	ScheduleInfo getScheduleInfo(Long zoneId, Long folderId);

	/** Enabled: (re)schedules the folder's job; disabled: removes it. */
	void setScheduleInfo(ScheduleInfo info, Long folderId);
}
