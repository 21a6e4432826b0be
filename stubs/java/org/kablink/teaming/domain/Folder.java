// Stand-in for the host application's Folder (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.kablink.teaming.domain.EntityIdentifier.EntityType;
import org.kablink.teaming.fi.connection.ResourceDriver;
import org.kablink.teaming.fi.connection.ResourceDriverManager;
import org.kablink.teaming.fi.connection.ResourceSession;
import org.kablink.teaming.util.SpringContextUtil;

@Entity
@DiscriminatorValue("folder")
public class Folder extends Binder {

	/** For a net folder: whether a full synchronization brings in directories only. */
	private Boolean fullSyncDirOnly;

	@Override
	public EntityType getEntityType() {
		return EntityType.folder;
	}

	public Boolean isFullSyncDirOnly() {
		return fullSyncDirOnly;
	}

	/** The driver named by this folder, as the running resource driver manager has it. */
	public ResourceDriver getResourceDriver() {
		ResourceDriverManager manager = (ResourceDriverManager) SpringContextUtil.getBean("resourceDriverManager");
		ResourceSession session = manager.getSession(getResourceDriverName());
		try {
			return session.getResourceDriver();
		} finally {
			session.close();
		}
	}
}
