// Stand-in for the host application's TemplateBinder (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.kablink.teaming.domain.EntityIdentifier.EntityType;

@Entity
@DiscriminatorValue("template")
public class TemplateBinder extends Binder {

	@Override
	public EntityType getEntityType() {
		return EntityType.template;
	}
}
