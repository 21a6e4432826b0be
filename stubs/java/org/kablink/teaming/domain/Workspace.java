// Stand-in for the host application's Workspace (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.kablink.teaming.domain.EntityIdentifier.EntityType;

@Entity
@DiscriminatorValue("workspace")
public class Workspace extends Binder {

	@Override
	public EntityType getEntityType() {
		return EntityType.workspace;
	}
}
