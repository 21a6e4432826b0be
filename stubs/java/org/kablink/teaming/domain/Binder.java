// Stand-in for the host application's Binder (not in this repository): only the members this project uses.
package org.kablink.teaming.domain;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OrderColumn;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * Workspaces, folders and templates share one table. A zone is the top workspace whose name is the
 * zone name; its id is the zone id.
 */
@Entity
@Table(name = "SS_Binders")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "binderType")
public abstract class Binder extends DefinableEntity {

	private String name;
	private String pathName;
	/** Reserved binders (profiles, teams, global, ...) are known by this id within their zone. */
	private String internalId;
	@ManyToOne
	private Binder parentBinder;
	@ManyToOne
	private Principal owner;
	private boolean mirrored;
	private String resourceDriverName;
	private String resourcePath;
	@ManyToMany(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	@JoinTable(name = "SS_BinderEntryDefinitions")
	@OrderColumn
	private List<Definition> entryDefinitions = new ArrayList<Definition>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPathName() {
		return pathName;
	}

	public void setPathName(String pathName) {
		this.pathName = pathName;
	}

	public String getInternalId() {
		return internalId;
	}

	public void setInternalId(String internalId) {
		this.internalId = internalId;
	}

	public Binder getParentBinder() {
		return parentBinder;
	}

	public void setParentBinder(Binder parentBinder) {
		this.parentBinder = parentBinder;
	}

	public Principal getOwner() {
		return owner;
	}

	public void setOwner(Principal owner) {
		this.owner = owner;
	}

	public boolean isMirrored() {
		return mirrored;
	}

	public void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
	}

	public String getResourceDriverName() {
		return resourceDriverName;
	}

	public void setResourceDriverName(String resourceDriverName) {
		this.resourceDriverName = resourceDriverName;
	}

	public String getResourcePath() {
		return resourcePath;
	}

	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	public List<Definition> getEntryDefinitions() {
		return entryDefinitions;
	}

	/** The key under which the processor manager finds this binder's processor of the given kind. */
	public String getProcessorKey(String processorKey) {
		return processorKey;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Binder) || getId() == null)
			return false;
		return getId().equals(((Binder) obj).getId());
	}

	@Override
	public int hashCode() {
		return getId() == null ? System.identityHashCode(this) : getId().hashCode();
	}

	@Override
	public String toString() {
		return (pathName != null ? pathName : name) + "(" + getId() + ")";
	}
}
